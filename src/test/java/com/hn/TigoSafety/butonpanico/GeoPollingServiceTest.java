package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.design.widget.NavigationView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountryGeocoder.class)
public class GeoPollingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<GeoPollingService> controller;
    private String token;

    @Before
    public void noCountry() {
        CountryGeocoder.country = null;
    }

    @After
    public void stopService() {
        if (controller != null) controller.destroy();
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static Object field(GeoPollingService service, String name) throws Exception {
        Field field = GeoPollingService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    static FenceManager fenceManager(GeoPollingService service) throws Exception {
        return (FenceManager) field(service, "mFenceManager");
    }

    /** Registers the phone and creates the service as the system does for MainActivity's start. */
    private GeoPollingService startFor(String phone) throws Exception {
        token = Backend.registerAndStore(phone);
        controller = Robolectric.buildService(GeoPollingService.class).create();
        final FenceManager fences = fenceManager(controller.get());
        Backend.until(fences::hasFences);
        return controller.get();
    }

    @Test
    public void loadsConfigurationAndFencesAndARefusedTokenLeavesThem() throws Exception {
        GeoPollingService service = startFor(Backend.FIELD_PHONE);
        FenceManager manager = fenceManager(service);
        List<Fence> fences = manager.mFences;

        assertEquals(25, ServiceSessionSingleton.getInstance().getRadius(), 0);
        assertEquals(2, fences.size());
        assertTrue(fences.get(0) instanceof CircleFence);
        assertTrue(fences.get(1) instanceof PolyFence);
        assertEquals(Fence.FENCE_GREEN, manager.collidesWithFences(at(14.0830, -87.2060)).getCategory());
        assertEquals(Fence.FENCE_RED, manager.collidesWithFences(at(14.1000, -87.1900)).getCategory());
        assertNull(manager.collidesWithFences(at(14.0900, -87.1990)));

        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", "unknown").commit();
        service.reloadFences();
        Backend.settle();
        assertSame(fences, manager.mFences);
    }

    @Test
    public void reportsTheFenceColourInsideAFenceAndScheduledOutside() throws Exception {
        GeoPollingService service = startFor(Backend.FIELD_PHONE);
        // The field phone's configuration allows one alert report a second.
        Thread.sleep(1100);
        service.onLocationChanged(at(14.0820, -87.2065));
        JSONObject green = Backend.awaitRecord(token, "Green", 14.0820);
        assertEquals(-87.2065, green.getDouble("longitude"), 1e-5);

        Thread.sleep(1100);
        service.onLocationChanged(at(14.2000, -87.3000));
        assertEquals(-87.3, Backend.awaitRecord(token, "Scheduled", 14.2).getDouble("longitude"), 1e-5);
    }

    private static Location fix(long time, float accuracy) {
        Location location = at(14, -87);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void aPositionReplacesTheHeldOneWhenNewerOrMoreAccurate() {
        GeoPollingService service = new GeoPollingService();
        long now = System.currentTimeMillis();
        Location held = fix(now, 20);
        assertTrue(service.isBetterLocation(held, null));
        assertTrue(service.isBetterLocation(fix(now + 3 * 60000, 900), held));
        assertFalse(service.isBetterLocation(fix(now - 3 * 60000, 5), held));
        assertTrue(service.isBetterLocation(fix(now - 60000, 10), held));
        assertTrue(service.isBetterLocation(fix(now + 1000, 120), held));
        assertFalse(service.isBetterLocation(fix(now + 1000, 300), held));
    }

    private boolean timerReports(String start, String end, boolean days) throws Exception {
        JSONObject configuration = new JSONObject().put("START_TIME", start).put("END_TIME", end)
                .put("POLL_RATE_SCHEDULED", 300);
        for (String day : new String[] {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"}) {
            configuration.put(day, days);
        }
        ServiceSessionSingleton.getInstance().setConfiguration(new JSONObject().put("ResponseCode", 0)
                .put("MesageBundle", configuration));
        // The timer's first run comes as the service is created; the main looper stays paused so
        // that the backend's configuration does not replace this one.
        controller = Robolectric.buildService(GeoPollingService.class).create();
        Thread.sleep(1500);
        boolean reported = Backend.record(token, "Scheduled", Double.NaN) != null;
        controller.destroy();
        controller = null;
        // The service's own configuration request is answered before the next configuration.
        Backend.settle();
        return reported;
    }

    @Test
    public void theTimerReportsInsideTheWindowOnEnabledDaysOnly() throws Exception {
        token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        assertFalse(timerReports("00:00", "23:59", false));
        assertFalse(timerReports("23:59", "00:00", true));
        assertTrue(timerReports("00:00", "23:59", true));
    }

    @Test
    public void aNonPositiveScheduledRateKeepsTheTimerOfTheNextServiceRunning() throws Exception {
        token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        ServiceSessionSingleton.getInstance().setConfiguration(new JSONObject().put("ResponseCode", 0)
                .put("MesageBundle", new JSONObject().put("POLL_RATE_SCHEDULED", 0)));
        controller = Robolectric.buildService(GeoPollingService.class).create();
        Thread.sleep(500);
        controller.destroy();
        // The system creates the service again: its timer takes the period the last one kept.
        controller = Robolectric.buildService(GeoPollingService.class).create();
        Backend.settle();
    }

    @Test
    public void aSuspendedConnectionWaitsForTheClientToReconnect() throws Exception {
        token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        controller = Robolectric.buildService(GeoPollingService.class).create().startCommand(0, 1);
        controller.get().onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
    }

    @Test
    public void destroyingTheServiceEndsItsThreads() throws Exception {
        token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        controller = Robolectric.buildService(GeoPollingService.class).create().startCommand(0, 1);
        Thread control = (Thread) field(controller.get(), "mControlThread");
        Thread handler = ((Handler) field(controller.get(), "mServiceHandler")).getLooper().getThread();
        controller.destroy();
        controller = null;
        control.join(2000);
        handler.join(2000);
        assertFalse(control.isAlive());
        assertFalse(handler.isAlive());
    }

    @Test
    public void aNewCountryShowsTheAlertOnce() throws Exception {
        token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        controller = Robolectric.buildService(GeoPollingService.class).create().startCommand(0, 1);
        CountryGeocoder.country = "HN";

        controller.get().onLocationChanged(at(14.0818, -87.2068));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.msg_change_country), shadowOf(alert).getMessage().toString());
        assertEquals("HND", app.getSharedPreferences("last_country_visited", 0).getString("country_name", ""));

        ShadowAlertDialog.reset();
        controller.get().onLocationChanged(at(14.0820, -87.2068));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerItemsSwitchReportsOffAndOnAndReloadTheFences() throws Exception {
        GeoPollingService service = startFor(Backend.FIELD_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reset_off));
        assertNotNull(shadowOf(app).getNextStoppedService());
        Thread.sleep(1100);
        service.onLocationChanged(at(14.3000, -87.3000));
        Thread.sleep(1000);
        assertNull(Backend.record(token, "Scheduled", 14.3));

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reset_on));
        assertEquals(GeoPollingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Thread.sleep(1100);
        service.onLocationChanged(at(14.4000, -87.3000));
        Backend.awaitRecord(token, "Scheduled", 14.4);

        final FenceManager manager = fenceManager(service);
        final List<Fence> before = manager.mFences;
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_reset_config));
        assertFalse(ServiceSessionSingleton.getInstance().isConfigurationLoaded());
        Backend.until(() -> manager.mFences != before);
        assertTrue(ServiceSessionSingleton.getInstance().isConfigurationLoaded());
        assertNotSame(before, manager.mFences);
    }
}
