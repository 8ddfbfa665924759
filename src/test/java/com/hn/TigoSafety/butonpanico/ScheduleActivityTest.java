/*
 * Checks that the schedule screen shows the working window and days from the configuration loaded
 * for a registered field phone. The configuration is loaded first through FenceManager.loadFences,
 * and the test waits on ServiceSessionSingleton until it is in. The screen is then opened through
 * the drawer's calendar item, and its two text views are read.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    @Test
    public void showsTheLoadedConfigurationsWindowAndDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.registerAndStore(Backend.FIELD_PHONE);
        // Loading starts directly, with no service, so the singleton holds the configuration
        // before the screen reads it.
        new FenceManager().loadFences(app);
        Backend.until(ServiceSessionSingleton.getInstance()::isConfigurationLoaded);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The intent fired by the drawer item builds the ScheduleActivity below.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_calender));
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The window reads "start - end" in 24-hour time. Six days follow, Monday to Saturday,
        // separated by commas.
        assertEquals("06:00 - 20:00", ((TextView) screen.findViewById(R.id.txtScheduleTime)).getText().toString());
        assertEquals("lunes, martes, miércoles, jueves, viernes, sábado",
                ((TextView) screen.findViewById(R.id.txtScheduleDays)).getText().toString());
    }
}
