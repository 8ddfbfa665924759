package com.hn.TigoSafety.butonpanico;

import android.os.Bundle;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Shows the report schedule from the configuration: its time window and the days it covers.
 */
public class ScheduleActivity extends MenuController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        initView();

        ServiceSessionSingleton session = ServiceSessionSingleton.getInstance();
        ((TextView) findViewById(R.id.txtScheduleTime)).setText(session.getStartTime() + " - " + session.getEndTime());

        boolean[] enabled = {session.getSunday(), session.getMonday(), session.getTuesday(),
                session.getWednesday(), session.getThursday(), session.getFriday(), session.getSaturday()};
        // getWeekdays() is indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        String[] names = new DateFormatSymbols(new Locale("es")).getWeekdays();
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < enabled.length; i++) {
            if (enabled[i]) {
                days.append(days.length() > 0 ? ", " : "").append(names[i + 1]);
            }
        }
        ((TextView) findViewById(R.id.txtScheduleDays)).setText(days.length() > 0 ? days : "Ninguno");
    }
}
