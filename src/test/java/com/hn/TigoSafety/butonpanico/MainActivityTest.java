/*
 * Checks MainActivity's routing. With no saved token it opens RegisterDevice; with one it starts
 * GeoPollingService, and its three buttons and four drawer items each start their own screen.
 * startWithToken writes the token before building the activity, and nextScreen pops the next
 * started intent from the application's queue. Tests clear that queue after setup so the intents
 * fired by setup are skipped. The last test leaves out any location and expects an alert from the
 * traveller button instead of a new screen.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;

import com.hn.TigoSafety.butonpanico.HSEFiles.HSE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest started intent not yet read and returns its class name; if nothing was
     * started, getNextStartedActivity gives null and getComponent throws.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private MainActivity startWithToken() {
        // commit stores the token before the activity is built and reads it.
        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void withoutTokenRegistrationOpensAndWithTokenTheServiceStarts() {
        // Preferences start empty in each test, so the first screen started is RegisterDevice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RegisterDevice.class.getName(), nextScreen());

        // A second MainActivity, this time with a token, in the same test; the check is on the
        // started service.
        startWithToken();
        assertEquals(GeoPollingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void buttonsAndDrawerItemsOpenTheirScreens() {
        // A location with no coordinates set is enough here; the provider only has to report some
        // last-known fix.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MainActivity main = startWithToken();
        // Drops the intents fired during setup so nextScreen returns the screen the click opened.
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.btnTraveler).performClick();
        assertEquals(HealthSafety.class.getName(), nextScreen());
        main.findViewById(R.id.btnHSE).performClick();
        assertEquals(HSE.class.getName(), nextScreen());
        main.findViewById(R.id.btnReport).performClick();
        assertEquals(IncidentReportActivity.class.getName(), nextScreen());

        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Items and screens pair by index: nav_IMS opens IncidentReportActivity and nav_calender
        // opens ScheduleActivity.
        int[] items = {R.id.nav_HealthSafety, R.id.nav_HSE, R.id.nav_IMS, R.id.nav_calender};
        Class<?>[] screens = {HealthSafety.class, HSE.class, IncidentReportActivity.class, ScheduleActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The listener is called directly rather than by tapping the drawer.
            main.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            assertEquals(screens[i].getName(), nextScreen());
        }
    }

    @Test
    public void withNoPositionTheTravellerButtonOffersTheSettings() {
        MainActivity main = startWithToken();
        shadowOf(app).clearNextStartedActivities();
        // After the reset, the latest alert dialog can only be one that the click raised.
        ShadowAlertDialog.reset();

        main.findViewById(R.id.btnTraveler).performClick();
        // No location was given, so the click starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
