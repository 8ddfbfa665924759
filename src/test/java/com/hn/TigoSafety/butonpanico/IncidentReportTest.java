/*
 * Sends an incident report through the form reached from the main screen and checks what the
 * backend records. openFromMainScreen clicks the report button, builds the form from the started
 * intent and waits until the event type, territory and zone spinners each have an adapter, because
 * their lists arrive after setup. One test checks that the chosen positions go out as their ids
 * and are recorded under the device token. The other replaces the saved token after the lists have
 * loaded, so the send is refused.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncidentReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Callers register first so the main screen has a token and opens this form, not the
     * registration screen.
     */
    private IncidentReportActivity openFromMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnReport).performClick();
        final IncidentReportActivity screen = Robolectric.buildActivity(IncidentReportActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Each spinner fills from its own response. Waiting on all three keeps a selection from
        // being made while an adapter is still null.
        final int[] lists = {R.id.spinnerEventType, R.id.spinnerTerritory, R.id.spinnerZone};
        for (final int list : lists) {
            Backend.until(() -> ((Spinner) screen.findViewById(list)).getAdapter() != null);
        }
        return screen;
    }

    @Test
    public void aReportIsSentWithTheChosenIdsAndRecorded() throws Exception {
        String token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        IncidentReportActivity screen = openFromMainScreen();
        Spinner eventTypes = (Spinner) screen.findViewById(R.id.spinnerEventType);
        Spinner territories = (Spinner) screen.findViewById(R.id.spinnerTerritory);
        assertEquals("Asalto", eventTypes.getAdapter().getItem(1));

        // Positions map to ids, as checked below: event type position 1 goes out as 2, territory
        // position 1 as 20, and zone position 0 as 100.
        eventTypes.setSelection(1);
        territories.setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerZone)).setSelection(0);
        ((EditText) screen.findViewById(R.id.editDescription)).setText("Robo de equipo en la torre");
        screen.findViewById(R.id.btnSendReport).performClick();

        // The record is read back under the token that registration returned, and its "report"
        // object holds the fields that were sent.
        JSONObject report = Backend.awaitRecord(token, "IncidentReport", Double.NaN).getJSONObject("report");
        assertEquals(2, report.getInt("ID_EVENT_TYPE"));
        assertEquals(20, report.getInt("ID_TERRITORY"));
        assertEquals(100, report.getInt("ID_ZONE"));
        assertEquals("Robo de equipo en la torre", report.getString("DESCRIPTION"));
        // The success toast is waited for, not asserted straight away, because it appears only
        // after the response arrives.
        Backend.until(() -> "Reporte enviado.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReportThatTheBackendRefusesIsSaidToHaveFailed() throws Exception {
        String token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        IncidentReportActivity screen = openFromMainScreen();
        ((EditText) screen.findViewById(R.id.editDescription)).setText("Caida de poste");
        // The backend no longer knows the device when the report is sent.
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", "unknown").commit();
        // The send goes out with "unknown" as token, although the form's lists were loaded with
        // the registered one.
        screen.findViewById(R.id.btnSendReport).performClick();

        Backend.until(() -> "No se pudo enviar el reporte.".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is recorded under the real token, so the refused report left no trace.
        assertEquals(null, Backend.record(token, "IncidentReport", Double.NaN));
    }
}
