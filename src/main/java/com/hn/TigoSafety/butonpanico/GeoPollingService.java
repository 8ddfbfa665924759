/*
 * A foreground Android service that follows the device's position, notices when it enters a
 * different country, and reports its position to remote services. Location fixes come in through
 * onLocationChanged, which keeps the best fix in mLastLocation and may call sendGeoMessage. A
 * looping control thread and a Timer-driven scheduler also call sendGeoMessage. sendGeoMessage
 * chooses between a panic, fence-colour or scheduled report and posts it to a ServiceHandler
 * running on its own HandlerThread, which builds the request URL and queues a Volley request. The
 * order of setup matters: onCreate builds the handler, the API client and the scheduler, while
 * onStartCommand sets prefs, the location request and the receiver before connecting, and
 * onConnected then requests updates.
 */
package com.hn.TigoSafety.butonpanico;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoPollingService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * ISO3 country code from the latest reverse geocode, or empty when geocoding gave nothing or
     * failed.
     */
    private String mCurrentCountryCode = "";
    /**
     * Country code as last read from prefs, compared against mCurrentCountryCode to detect a
     * country change.
     */
    private String mCurrentCountryCodeShared = "";
    private final String SHARED_PREF_COUNTRY = "last_country_visited";
    private final String PREF_COUNTRY_NAME = "country_name";

    /**
     * Assigned only in onStartCommand, so the prefs helpers below must not run before the first
     * start command.
     */
    private SharedPreferences prefs;

    private FenceManager mFenceManager;
    private GoogleApiClient mGoogleApiClient;
    private ServiceHandler mServiceHandler;
    /**
     * Expiry time of the cached fences. onCreate sets it to the creation time, and loadFences
     * moves it 24 hours ahead each time it reloads.
     */
    private Date mDateTime;
    private LocationRequest mLocationRequest;
    /**
     * Scheduler period in ms, 35 s by default. The timer reads it once when startScheduler runs,
     * so a new value written by a timer run only affects a scheduler started later, for example by
     * a new service instance, since the field is static.
     */
    private static long updateIntervalScheduler = 35 * 1000;
    private Timer timerScheduler;
    /**
     * Time in ms of the last non-panic report. Starting at 0 lets the first interval check in
     * sendGeoMessage pass.
     */
    long instant = 0;
    private Location mLastLocation;
    /**
     * Set by a scheduler run when now is inside the configured window on an enabled weekday.
     * sendGeoMessage clears it when it sends a non-panic report.
     */
    boolean sendNotification;
    String scheduleStartTime;
    String scheduleEndTime;
    private BroadcastReceiver mReceiver;
    private AlertDialog dialogCountry;

    private final String TAG = "jdoe_geoPollingSer";

    private Thread mControlThread = null;
    ModoEstado estadoMovil;
    public GeoPollingService() {
        timerScheduler = new Timer();
    }

    /**
     * Set to the running service at the end of onCreate.
     */
    public static GeoPollingService instance = null;
    /**
     * Payload for scheduled reports, matched again by the handler's switch to pick the scheduled
     * service.
     */
    public static final String SCHEDULED = "SCHEDULED";

    public String getLocationString() {
        // Describes mLastLocation, or returns a fixed placeholder text while no fix has been kept
        // yet.
        return mLastLocation == null ? "No location Avialable" : mLastLocation.toString();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Uses mLocationRequest, which onStartCommand builds before it calls connect, so the
        // request exists by the time this callback fires.
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The client is disconnected here; onConnected requests the updates again.
        mGoogleApiClient.connect();
        Log.d("jdoe_geoPolling", "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs; there is no retry here, so updates stay off until a later onStartCommand
        // calls connect again.
        Log.d("jdoe_geoPolling", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    /**
     * 120000 ms, the age gap beyond which a fix is judged newer or older regardless of accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;


    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Decides purely on age first, then on accuracy. For example, with a new fix one minute
        // newer, accuracy 50 against 30 and the same provider, the delta of 20 is "less accurate"
        // but not more than 200, so the result is true. From a different provider, the same fix
        // gives false.
        boolean res;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            res = true;
        } else {

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                res = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                res = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    res = true;
                } else if (isNewer && !isLessAccurate) {
                    res = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    res = true;
                } else {
                    res = false;
                }

            }
        }
        return res;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-aware equality: two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged");

        if (location != null) {
            Log.d(TAG, "Latitud: " + location.getLatitude() + ", Longitud: " + location.getLongitude());
            Log.d(TAG, "location completa: " + location.toString());
            // Geocoder lookups are synchronous, so this runs the reverse geocode on the callback's
            // thread before anything else.
            mCurrentCountryCode = getCountryCode(location.getLatitude(), location.getLongitude());

            Log.d(TAG, "Pais: " + mCurrentCountryCode);

            // Country handling is skipped entirely when geocoding produced no code.
            if (mCurrentCountryCode.length() > 0) {
                mCurrentCountryCodeShared = getCurrentCountryFromSharedPreferences();
                Log.d(TAG, "Pais shared: " + mCurrentCountryCodeShared);
                // With nothing stored yet, the empty stored value also differs from the new code.
                // So the first country resolved is saved and the dialog is shown as well.
                if (!mCurrentCountryCode.equals(mCurrentCountryCodeShared)) {
                    //Aqui se debe de mostrar el pop up
                    updateCurrentCountry(mCurrentCountryCode);
                    // Built on the application context because a service has no activity to attach
                    // a dialog to.
                    dialogCountry = new AlertDialog.Builder(getApplicationContext())
                            .setTitle("Alerta")
                            .setMessage(getString(R.string.msg_change_country))
                            .setCancelable(false)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // A system-alert window type lets the dialog appear from the service. Android
                    // permits this type only to apps holding the system-alert-window permission.
                    dialogCountry.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dialogCountry.show();


                } else if (mCurrentCountryCodeShared.length() <= 0) {
                    updateCurrentCountry(mCurrentCountryCode);
                }
            }
        }
        // mLastLocation changes only when the new fix wins against the one kept, by age and
        // accuracy.
        if (isBetterLocation(location, mLastLocation)) {
            mLastLocation = location;
        }
        // Called on every fix while services are active. sendGeoMessage itself throttles non-panic
        // reports by the alert interval.
        if (ServiceSessionSingleton.getInstance().isActiveServices()) {
            sendGeoMessage();
        }
    }

    /**
     * Returns the ISO3 form of the first address's country, for example "HN" becomes "HND". It
     * returns empty when there is no address or on an IOException or NullPointerException.
     */
    private String getCountryCode(double latitude, double longitude) {
        String region_code = "";
        try {
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            // A null result list from the geocoder throws here and is caught below as a
            // NullPointerException.
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address != null) {
                    region_code = new Locale("", address.getCountryCode()).getISO3Country();
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
            region_code = "";
        } catch (NullPointerException ex) {
            Log.e(TAG, ex.getMessage());
            region_code = "";
        }

        return region_code;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // We don't use binding so we return null here.
        return null;
    }


    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        /**
         * Handles report messages on the HandlerThread looper created in onCreate, so network
         * request building stays off the main thread.
         */
        private Service mService;

        public ServiceHandler(Service service, Looper looper) {
            super(looper);
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            // The token comes from the "userDetails" prefs. An empty token is still placed in the
            // URL.
            final SharedPreferences settings = getSharedPreferences("userDetails", MODE_PRIVATE);
            String token = settings.getString("token", "");
            final VolleySingleton volleySingleton = VolleySingleton.getInstance(getBaseContext());
            String remoteDataSource = volleySingleton.getDeviceDetailUrlFormat();

            // Coordinates default to 0,0 when no fix has been kept yet, and the report is still
            // sent.
            double latitude = 0;
            double longitude = 0;

            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
            }

            // Only msg.what is checked for panic. For other messages the string in msg.obj picks
            // the service, and an unknown value leaves the service part empty.
            if (msg.what == ModoEstado.PANIC.ordinal()) {
                remoteDataSource = String.format(remoteDataSource, volleySingleton.getPanicService(), token, latitude, longitude);
            } else {
                String remoteService = "";

                switch (msg.obj.toString()) {
                    case Fence.FENCE_GREEN:
                        remoteService = volleySingleton.getGreenService();
                        break;
                    case Fence.FENCE_YELLOW:
                        remoteService = volleySingleton.getYellowService();
                        break;
                    case Fence.FENCE_ORANGE:
                        remoteService = volleySingleton.getOrangeService();
                        break;
                    case Fence.FENCE_RED:
                        remoteService = volleySingleton.getRedService();
                        break;
                    case SCHEDULED:
                        remoteService = volleySingleton.getScheduledService();
                        break;
                    default:
                        break;
                }

                remoteDataSource = String.format(remoteDataSource, remoteService, token, latitude, longitude);
            }

            // Spaces are percent-encoded so the URL stays valid.
            remoteDataSource = remoteDataSource.replace(" ", "%20");
            // String.format uses the default locale, which may write decimals with a comma, such
            // as 14,5. Every comma in the whole URL becomes a period, not only those in the
            // coordinates.
            remoteDataSource = remoteDataSource.replace(",", ".");

            // The constructor without a body sends a GET, so all report data travels in the URL.
            JsonObjectRequest jor = new JsonObjectRequest(remoteDataSource, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // After any successful report, if panic is still flagged, a second request
                    // asks the server to turn panic off.
                    boolean isPanic = ServiceSessionSingleton.getInstance().getShouldPostPanicUpdates();
                    String postDataUrl = volleySingleton.getServiceUrlFormat();

                    if (isPanic) {
                        postDataUrl = String.format(postDataUrl, volleySingleton.getOffPanicService(), token);

                        JsonObjectRequest jor = new JsonObjectRequest(postDataUrl, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only a ResponseCode of "0" clears the flag. On any other
                                    // reply or an error, the flag stays set and the next
                                    // sendGeoMessage sends a panic report again.
                                    if ((response != null) && (response.getString("ResponseCode").equals("0"))) {
                                        ServiceSessionSingleton.getInstance().setShouldPostPanicUpdates(false);
                                        Log.d("HTTPRESPONSE", "DEACTIVATE PANIC");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        volleySingleton.addToRequestQueue(jor);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("HTTPRESPONSE", "onErrorResponse: " + error.toString());
                }
            });
            volleySingleton.addToRequestQueue(jor);
        }
    }

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        // Initial fence expiry. loadFences below compares against it and replaces it.
        mDateTime = Calendar.getInstance().getTime();

        mFenceManager = new FenceManager();
        loadFences();
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_FOREGROUND);
        // The thread must be started before getLooper, which waits for the thread's looper to
        // exist.
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(this, serviceLooper);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Must follow handler creation. The timer's first run fires at once, with a delay of 0,
        // and skips its work while mServiceHandler is null.
        startScheduler();

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_menu_share).build();

        // Moves the service to the foreground with notification id 33, so it keeps running while
        // the app is not visible.
        startForeground(33, notification);
        instance = this;
    }


    /**
     * Called by the system every time a client explicitly starts the service by calling {@link Context#startService}, providing the arguments it supplied and a unique integer token representing the start request.  Do not call this method directly.
     *
     * @param intent  The Intent supplied to {@link Context#startService}, as given.  This may be null if the service is being restarted after its process has gone away, and it had previously returned anything except {@link #START_STICKY_COMPATIBILITY}.
     * @param flags
     * @param startId A unique integer representing this specific request to start.  Use with {@link #stopSelfResult(int)}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // prefs must exist before mGoogleApiClient.connect() below. Location updates read it
        // through getCurrentCountryFromSharedPreferences, and it is only assigned here, not in
        // onCreate.
        if (prefs == null) {
            // The first start assigns prefs. Later starts only refresh the stored country from it.
            prefs = getSharedPreferences(SHARED_PREF_COUNTRY, MODE_PRIVATE);
        } else {
            mCurrentCountryCodeShared = getCurrentCountryFromSharedPreferences();
        }

        // Started once per service. It loops, sleeping getGlobalUpdateTime ms between passes,
        // until onDestroy interrupts it.
        if (mControlThread == null) {
            // Started once per service instance. Each pass loads the configuration if needed, then
            // tries a report unless the scheduler has a pending flag.
            mControlThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (!ServiceSessionSingleton.getInstance().isConfigurationLoaded()) {
                            ServiceSessionSingleton.getInstance().loadConfiguration();
                        }

                        if (ServiceSessionSingleton.getInstance().isActiveServices()) {
                            if (!sendNotification) sendGeoMessage();
                        }

                        try {
                            // The sleep length is reread each pass, so a configuration change
                            // applies to the next wait. An interrupt from onDestroy ends the
                            // thread through the catch.
                            Thread.sleep(ServiceSessionSingleton.getInstance().getGlobalUpdateTime());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            mControlThread.start();
        }

        // Rebuilt on every start command. The new interval only applies when onConnected next
        // requests updates. For example, a poll rate of 30 gives 30000 ms.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(ServiceSessionSingleton.getInstance().getPollRateAlert() * 1000);

        // The receiver is registered once. onDestroy unregisters it and nulls the field so it is
        // not unregistered twice.
        if (mReceiver == null) {
            final IntentFilter theFilter = new IntentFilter();
            /** System Defined Broadcast */
            theFilter.addAction(Intent.ACTION_SCREEN_ON);
            theFilter.addAction(Intent.ACTION_SCREEN_OFF);
            theFilter.addAction(Intent.ACTION_USER_PRESENT);

            mReceiver = new ScreenReceiver();
            registerReceiver(mReceiver, theFilter);
        }

        // Placed last so prefs and mLocationRequest are ready before onConnected and the location
        // callbacks use them.
        mGoogleApiClient.connect();

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Panic takes precedence over everything else. Otherwise a report goes out only when the
     * scheduler flagged one or the alert interval has passed. A fence hit sends its colour; no
     * fence hit sends SCHEDULED.
     */
    private synchronized void sendGeoMessage() {

        // Refreshes the country code from the kept fix on every call, before any report decision.
        if (mLastLocation != null) {
            mCurrentCountryCode = getCountryCode(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }

        // Panic reports bypass the interval check and are posted on every call while the flag is
        // set.
        if (ServiceSessionSingleton.getInstance().getShouldPostPanicUpdates()) {
            estadoMovil = ModoEstado.PANIC;
            Message msg = mServiceHandler.obtainMessage(ModoEstado.PANIC.ordinal(), Fence.FENCE_PANIC);
            mServiceHandler.sendMessage(msg);
            Log.d("ceda_geoPolling", "ENVIAR PANIC");
        } else {

            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            // Send when a scheduled notification is due or the alert poll interval has elapsed
            if ((sendNotification) || (now > (instant + ((ServiceSessionSingleton.getInstance().getPollRateAlert()) * 1000)))) {
                // Consumes the scheduler flag and restarts the interval before posting, so the
                // next callers wait a full interval.
                sendNotification = false;
                instant = now;
                Fence collidesWithFences = mFenceManager.collidesWithFences(mLastLocation);

                if (collidesWithFences != null) {

                    // A category other than the four colours posts nothing, but estadoMovil still
                    // becomes GEOCERCA.
                    switch (collidesWithFences.getCategory()) {
                        case Fence.FENCE_GREEN:

                            Log.d("ceda_geoPolling", "ENVIAR GEOCERCA GREEN");
                            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(ModoEstado.GEOCERCA.ordinal(),
                                    Fence.FENCE_GREEN));

                            break;
                        case Fence.FENCE_YELLOW:

                            Log.d("ceda_geoPolling", "ENVIAR GEOCERCA YELLOW");
                            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(ModoEstado.GEOCERCA.ordinal(),
                                    Fence.FENCE_YELLOW));

                            break;
                        case Fence.FENCE_ORANGE:

                            Log.d("ceda_geoPolling", "ENVIAR GEOCERCA ORANGE");
                            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(ModoEstado.GEOCERCA.ordinal(),
                                    Fence.FENCE_ORANGE));

                            break;
                        case Fence.FENCE_RED:

                            Log.d("ceda_geoPolling", "ENVIAR GEOCERCA RED");
                            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(ModoEstado.GEOCERCA.ordinal(),
                                    Fence.FENCE_RED));

                            break;
                    }

                    estadoMovil = ModoEstado.GEOCERCA;

                } else {

                    Log.d("ceda_geoPolling", "ENVIAR SCHED");
                    // Scheduled reports use the GEOCERCA code on purpose. That sends the handler
                    // to its non-panic branch, where SCHEDULED selects the scheduled service.
                    mServiceHandler.sendMessage(mServiceHandler.obtainMessage(ModoEstado.GEOCERCA.ordinal(), SCHEDULED));
                    estadoMovil = ModoEstado.SCHEDULER;
                }
            }
        }
    }


    /**
     * Loads the configuration and reloads the fences in the fence manager when the cached
     * ones are older than a day or none are loaded.
     */
    private void loadFences() {
        //If the last time a fence was read is still in the current date, use the values cached.
        ServiceSessionSingleton.getInstance().loadConfiguration();

        Calendar cal = Calendar.getInstance();
        // Reloads when the expiry has passed or nothing is loaded. after() is strict, so a time
        // equal to the expiry does not count.
        if (cal.getTime().after(mDateTime) || !mFenceManager.hasFences()) {
            Date curtime = cal.getTime();
            cal.setTime(curtime);
            // Sets the next expiry 24 hours from now.
            cal.add(Calendar.HOUR, 24);
            mDateTime = cal.getTime();
            cal.setTime(curtime);
            mFenceManager.loadFences(this.getBaseContext());
        }
    }

    public void reloadFences() {
        // Reloads unconditionally, bypassing the expiry check and leaving mDateTime as it is.
        mFenceManager.loadFences(this.getBaseContext());
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.  Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        // Cancels the timer so no scheduler run posts to the handler after its looper quits.
        stopScheduler();
        // Interrupting the control thread's sleep makes it return.
        if (mControlThread != null) mControlThread.interrupt();
        // Quitting the looper drops any messages still queued, so pending reports are not sent.
        mServiceHandler.getLooper().quit();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Disconnecting the client stops the fused location updates.
        mGoogleApiClient.disconnect();
    }

    /**
     * Parts of the current date and time, refreshed on each scheduler run.
     */
    int mYear;
    int mMonth;
    int mDay;
    int mHours;
    int mMinute;
    int mSeconds;
    private boolean shouldPostScheduled = false;

    private void startScheduler() {
        // Runs on the Timer's own thread, first immediately and then every updateIntervalScheduler
        // ms as read at this call.
        timerScheduler.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                shouldPostScheduled = false;
                Log.d(TAG, "se cumplio el intervalo");
                long pollRateScheduled = ServiceSessionSingleton.getInstance().getPollRateScheduled();
                // Converts seconds to ms. Zero or a negative rate is ignored, so the period kept
                // for the next instance stays positive.
                if (pollRateScheduled > 0) updateIntervalScheduler = pollRateScheduled * 1000;
                // The window bounds are reread from the configuration on every run.
                scheduleStartTime = ServiceSessionSingleton.getInstance().getStartTime();
                scheduleEndTime = ServiceSessionSingleton.getInstance().getEndTime();

                Log.d(TAG, "updateIntervalScheduler=" + updateIntervalScheduler);
                if (mServiceHandler != null) {
                    SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    Date dateNow = cal.getTime();

                    mYear = cal.get(Calendar.YEAR);
                    mMonth = (cal.get(Calendar.MONTH) + 1);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    mHours = cal.getTime().getHours();
                    mMinute = cal.get(Calendar.MINUTE);
                    mSeconds = cal.get(Calendar.SECOND);

                    try {

                        int actualDay = cal.get(Calendar.DAY_OF_WEEK);

                        Date aux = cal.getTime();
                        // The configured "HH:mm" gets ":00" on the start and ":59" on the end, so
                        // the end minute is included. A missing time turns into "null:00", which
                        // fails to parse, and that run sends nothing.
                        Date dInit = parser.parse(scheduleStartTime + ":00");
                        Date dEnd = parser.parse(scheduleEndTime + ":59");
                        // Copies today's date onto the parsed times so they can be compared with
                        // now.
                        dInit.setYear(aux.getYear());
                        dInit.setMonth(aux.getMonth());
                        dInit.setDate(aux.getDate());

                        dEnd.setYear(aux.getYear());
                        dEnd.setMonth(aux.getMonth());
                        dEnd.setDate(aux.getDate());

                        sendNotification = false;
                        // Now must be strictly after the start and before the end on the same day.
                        // Example: with 08:00 to 17:00, 12:15 matches. A window that crosses
                        // midnight, such as 22:00 to 06:00, never matches.
                        if (dateNow.after(dInit)) {
                            if (dateNow.before(dEnd)) {
                                sendNotification = true;
                            } else {
                                sendNotification = false;
                            }

                            if (sendNotification) {
                                sendNotification = false;


                                // Inside the window, the flag survives only if the current weekday
                                // is enabled in the configuration.
                                switch (actualDay) {
                                    case Calendar.SUNDAY:
                                        if (ServiceSessionSingleton.getInstance().getSunday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.MONDAY:
                                        if (ServiceSessionSingleton.getInstance().getMonday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.TUESDAY:
                                        if (ServiceSessionSingleton.getInstance().getTuesday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.WEDNESDAY:
                                        if (ServiceSessionSingleton.getInstance().getWednesday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.THURSDAY:
                                        if (ServiceSessionSingleton.getInstance().getThursday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.FRIDAY:
                                        if (ServiceSessionSingleton.getInstance().getFriday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                    case Calendar.SATURDAY:
                                        if (ServiceSessionSingleton.getInstance().getSaturday()) {
                                            sendNotification = true;
                                        }
                                        break;
                                }
                            }

                            if (sendNotification) {
                                Log.d(TAG, "ENVIAR notificaciones");
                                // sendGeoMessage sees the flag and sends whatever the alert
                                // interval says.
                                sendGeoMessage();
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Error_ParseHora=" + e.getMessage());
                    }

                }
            }
        }, 0, updateIntervalScheduler);
    }

    private void stopScheduler() {
        // A cancelled Timer cannot take new tasks, so the scheduler cannot restart in this
        // instance.
        if (timerScheduler != null)
            timerScheduler.cancel();
    }

    /**
     * The ordinal is used as Message.what, with PANIC at 0 and GEOCERCA at 1. Reordering the
     * values changes the codes the handler compares.
     */
    enum ModoEstado {
        PANIC,
        GEOCERCA,
        SCHEDULER
    }

    private String getCurrentCountryFromSharedPreferences() {
        // Returns an empty string when no country has been stored yet.
        return prefs.getString(PREF_COUNTRY_NAME, "");
    }

    private void updateCurrentCountry(String country) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_COUNTRY_NAME, country);
        // commit writes synchronously on the calling thread, so the value is stored before the
        // dialog is shown.
        editor.commit();
    }
}
