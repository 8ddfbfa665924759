package com.hn.TigoSafety.butonpanico;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the app and the backend's URL pieces. The server's address is the
 * server_url resource.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;
    private final String mServerUrl;

    private VolleySingleton(Context context) {
        mContext = context.getApplicationContext();
        mServerUrl = mContext.getString(R.string.server_url);
    }

    /**
     * The first call needs a context; later calls may pass null and get the same instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    // Service name, then the token (or, to register, the phone number).
    public String getServiceUrlFormat() { return mServerUrl + "%s/%s"; }

    // Service name, token, latitude and longitude.
    public String getDeviceDetailUrlFormat() { return mServerUrl + "%s/%s/%f/%f"; }

    // The country code is appended to it.
    public String getHealthSafety() { return mServerUrl + "HealthSafety/"; }

    public String getConfigurationService() { return "Configuration"; }
    public String getFenceService() { return "Fences"; }
    public String getRegisterToken() { return "RegisterToken"; }
    public String getRegisterDevice() { return "RegisterDevice"; }
    public String getPanicSendMessage() { return "PanicMessage"; }
    public String getPanicService() { return "Panic"; }
    public String getGreenService() { return "Green"; }
    public String getYellowService() { return "Yellow"; }
    public String getOrangeService() { return "Orange"; }
    public String getRedService() { return "Red"; }
    public String getScheduledService() { return "Scheduled"; }
    public String getOffPanicService() { return "OffPanic"; }
    public String getUploadAudioService() { return "UploadAudio"; }
    public String getEventTypeService() { return "EventTypes"; }
    public String getTerritoryService() { return "Territories"; }
    public String getZoneService() { return "Zones"; }
    public String getIncidentReportService() { return "IncidentReport"; }

    // The preference key that the registered phone number is stored under.
    public String getPhoneNumber() { return "phoneNumber"; }
}
