package com.hn.TigoSafety.butonpanico;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's session: its token, the configuration that the backend serves it (kept in the
 * "configuration" preferences) and the service's on/off and panic flags. Until a configuration
 * arrives, the defaults below apply.
 */
public class ServiceSessionSingleton {

    private static final String PREFS_CONFIGURATION = "configuration";
    private static final String KEY_CONFIGURATION = "configuration";
    private static final String[] DAYS = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY",
            "FRIDAY", "SATURDAY"};

    private static ServiceSessionSingleton instance;

    private final Context context;
    private volatile boolean configurationLoaded = false;
    private volatile boolean activeServices = true;
    private volatile boolean shouldPostPanicUpdates = false;

    private double radius;
    private int pollRateAlert;
    private int pollRateScheduled;
    private long globalUpdateTime;
    private String startTime;
    private String endTime;
    private final boolean[] days = new boolean[7];

    private ServiceSessionSingleton(Context context) {
        this.context = context;
        applyConfiguration(new JSONObject());
    }

    /**
     * Called by AplicationApp when the process starts.
     */
    public static void init(Context context) {
        instance = new ServiceSessionSingleton(context.getApplicationContext());
    }

    public static ServiceSessionSingleton getInstance() {
        return instance;
    }

    public String getToken() {
        return context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Takes the stored configuration, if there is one.
     */
    public synchronized void loadConfiguration() {
        String stored = configurationPreferences().getString(KEY_CONFIGURATION, null);
        if (stored != null) {
            try {
                applyConfiguration(new JSONObject(stored));
                configurationLoaded = true;
            } catch (JSONException e) {
                Log.e("ServiceSession", "stored configuration: " + e.getMessage());
            }
        }
    }

    public boolean isConfigurationLoaded() {
        return configurationLoaded;
    }

    /**
     * Keeps the configuration service's answer. Returns whether the fences are to be loaded,
     * which they are once the backend has accepted the token (ResponseCode 0).
     */
    public synchronized boolean setConfiguration(JSONObject response) throws JSONException {
        if (response.getInt("ResponseCode") != 0) {
            return false;
        }
        JSONObject configuration = response.getJSONObject("MesageBundle");
        applyConfiguration(configuration);
        configurationPreferences().edit().putString(KEY_CONFIGURATION, configuration.toString()).commit();
        configurationLoaded = true;
        return true;
    }

    /**
     * Drops the stored configuration and goes back to the defaults until it is loaded anew.
     */
    public synchronized void resetConfiguration(Context context) {
        configurationPreferences().edit().clear().commit();
        applyConfiguration(new JSONObject());
        configurationLoaded = false;
    }

    private SharedPreferences configurationPreferences() {
        return context.getSharedPreferences(PREFS_CONFIGURATION, Context.MODE_PRIVATE);
    }

    private void applyConfiguration(JSONObject c) {
        radius = c.optDouble("RADIUS", 50);
        pollRateAlert = c.optInt("POLL_RATE_ALERT", 30);
        pollRateScheduled = c.optInt("POLL_RATE_SCHEDULED", 35);
        globalUpdateTime = c.optLong("GLOBAL_UPDATE_TIME", 60000);
        startTime = c.optString("START_TIME", "08:00");
        endTime = c.optString("END_TIME", "17:00");
        for (int i = 0; i < days.length; i++) {
            // Monday to Friday unless the configuration says otherwise.
            days[i] = c.optBoolean(DAYS[i], i > 0 && i < 6);
        }
    }

    public double getRadius() { return radius; }
    public int getPollRateAlert() { return pollRateAlert; }
    public int getPollRateScheduled() { return pollRateScheduled; }
    public long getGlobalUpdateTime() { return globalUpdateTime; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public boolean getSunday() { return days[0]; }
    public boolean getMonday() { return days[1]; }
    public boolean getTuesday() { return days[2]; }
    public boolean getWednesday() { return days[3]; }
    public boolean getThursday() { return days[4]; }
    public boolean getFriday() { return days[5]; }
    public boolean getSaturday() { return days[6]; }

    public boolean isActiveServices() { return activeServices; }
    public void setActiveServices(boolean activeServices) { this.activeServices = activeServices; }

    public boolean getShouldPostPanicUpdates() { return shouldPostPanicUpdates; }
    public void setShouldPostPanicUpdates(boolean shouldPostPanicUpdates) {
        this.shouldPostPanicUpdates = shouldPostPanicUpdates;
    }
}
