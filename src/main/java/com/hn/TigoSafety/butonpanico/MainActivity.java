/*
 * Main screen of the panic-button app: it sends the user to registration or starts location
 * polling, and offers buttons and a drawer menu for the other screens. onResume checks the stored
 * token. When it is empty it opens RegisterDevice; otherwise it loads the session configuration
 * and starts GeoPollingService. onCreate builds the toolbar, drawer and three buttons and sets the
 * audio path that togglePanic records to. togglePanic records and uploads audio, posts a panic
 * message through the shared Volley queue and closes the screen. The drawer can also reset the
 * configuration and stop or start the polling service with one stored intent.
 */
package com.hn.TigoSafety.butonpanico;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.hn.TigoSafety.butonpanico.HSEFiles.HSE;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	private final String TAG = "ralfs_Main";
	private MediaRecorder mRecorder = null;
	private JSONArray MessagesResult;
	private ArrayList<List<String>> ListHSMessage;
	private  static String mFileName = null;
	private GPSTracker gpsTrack;
	Button btnTraveler,btnHSE,btnReport;
	AplicationApp app;
	ServiceSessionSingleton serviceSessionSingleton;
    Context contexto;
    Intent intent = null;

	@Override
	protected void onResume(){
		super.onResume();
        contexto = this;
		// RegisterDevice writes the token under this key after a successful registration, so an
		// empty value means the device is not registered yet.
		SharedPreferences sp = this.getSharedPreferences("userDetails", MODE_PRIVATE);
		String token = sp.getString("token", "");
		Log.d("ralfs_", "onResume");
		if ("" == token){
			Intent registerIntent = new Intent(this, RegisterDevice.class);
			startActivity(registerIntent);
		}else{
			// The configuration is loaded before the polling service starts.
			ServiceSessionSingleton.getInstance().loadConfiguration();
			Intent intent = new Intent(this, GeoPollingService.class);
			startService(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contexto = this;
		app = (AplicationApp)getApplication();
		app.mainActivity = this;
        // This call passes a context; the later calls in this class pass null.
        VolleySingleton.getInstance(this);

		gpsTrack = new GPSTracker(MainActivity.this);
		// Panic audio is recorded to the external storage directory
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The same path is reused for every recording.
		mFileName += "/black-box.3gp";

		serviceSessionSingleton = ServiceSessionSingleton.getInstance();

		// Kept as a field so that the drawer's on and off items stop and start the same service
		// intent.
		intent = new Intent(this,GeoPollingService.class);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		btnTraveler = (Button)findViewById (R.id.btnTraveler);
		btnHSE = (Button)findViewById (R.id.btnHSE);
		btnReport = (Button)findViewById (R.id.btnReport);

		if (!gpsTrack.canGetLocation()) {
			gpsTrack.showSettingsAlert();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// Aligns the toolbar's drawer icon with the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		btnTraveler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getTraveler();
			}
		});
		btnHSE.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getHSE();
			}
		});
		btnReport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getReport();
			}
		});
	}
	/**
	 * Fetches the same country tips as HealthSafety but shows a dialog fragment instead. The tips
	 * are kept in ListHSMessage, which getListHSMessage returns.
	 */
	private void getMessages() {

		ListHSMessage = new ArrayList<>();

		// Uses a new queue from Volley.newRequestQueue rather than the singleton's queue that
		// togglePanic uses.
		RequestQueue queue = Volley.newRequestQueue(contexto);
		final VolleySingleton vs = VolleySingleton.getInstance(null);

		double latt = 0;
		double longt = 0;
		if (gpsTrack.canGetLocation()) {
			latt = gpsTrack.getLatitude();
			longt = gpsTrack.getLongitude();
			Log.e("GPSLat", "" + latt);
			Log.e("GPSLong", "" + longt);
		} else {
			gpsTrack.showSettingsAlert();
			Log.e("ShowAlert", "ShowAlert");
		}
		String countryCode = gpsTrack.getCountryCode(latt, longt);

		Log.i("countryCode", "" + countryCode);

		String url = vs.getHealthSafety().concat(countryCode);
		JsonObjectRequest jor = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray messageBundle = response.getJSONArray("MesageBundle");
										for (int i = 0; i < messageBundle.length(); i++) {
						JSONObject c = messageBundle.getJSONObject(i);
						String MID_HealthSafty = c.getString("ID_HEALTH_SAFETY");
						String MEncabezado = c.getString("ENCABEZADO");
						String MContenido = c.getString("COTENIDO");
						String MPais_id = c.getString("PAIS_ID");
						ListHSMessage.add(Arrays.asList(MEncabezado, MContenido));
					}
					// The dialog is shown only after every entry has been added to the list.
					DialogFragmentHSActivity dialog = new DialogFragmentHSActivity();
					dialog.show(getFragmentManager(), "Dialogo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(contexto, "Verifique su conexión a Internet.", Toast.LENGTH_LONG).show();
				return;
			}
		});
		queue.add(jor);
	}
	/**
	 * Returns null before the first getMessages call, and the list from the latest call after
	 * that.
	 */
	public ArrayList<List<String>> getListHSMessage() {
		return ListHSMessage;
	}


	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back closes an open drawer first, and leaves the screen only when the drawer is already
		// closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the first press while the panic flag is unset starts a recording, and only a recording
	 * that started is uploaded. Every press sends a panic message and closes this screen.
	 */
	public void togglePanic(View sender) {

		final ServiceSessionSingleton serviceSingleton = ServiceSessionSingleton.getInstance();

		if (!serviceSingleton.getShouldPostPanicUpdates() && startRecording()) {
			// The Timer runs its task on its own thread, and cancel after the single run ends that
			// thread.
			final Timer t = new Timer();
			// Stop the recording after 20 seconds and upload it
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					// Stops the recorder that startRecording created. The task is scheduled only
					// when that call returned true, so mRecorder is set here.
					stopRecording();
					Log.d("URLAUDIO", mFileName);
					UploadAudio uploadAudio = new UploadAudio(mFileName);
					try {
						uploadAudio.sendAudio();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					t.cancel();
				}
			}, 20000);
		}
		// The flag lives in the session singleton, so it outlasts this activity and the finish
		// call below.
		serviceSingleton.setShouldPostPanicUpdates(true);

		final VolleySingleton vs = VolleySingleton.getInstance(null);

		// Fills the singleton's format string with the panic endpoint first and the stored token
		// second.
		String url = String.format(vs.getServiceUrlFormat(), vs.getPanicSendMessage(), serviceSingleton.getToken());
		// Both listeners are empty, so the outcome of the panic request is not reported.
		JsonObjectRequest jor = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		vs.getRequestQueue().add(jor);
		// The activity closes at once, while the queued request and the 20-second timer go on
		// without it.
		finish();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_HealthSafety) {
			getTraveler();
		} else if (id == R.id.nav_HSE) {
			getHSE();
		} else if (id == R.id.nav_IMS) {
			getReport();
		} else if (id == R.id.nav_calender) {
			Intent intent = new Intent(this, ScheduleActivity.class);
			startActivity(intent);
		} else if (id == R.id.nav_reset_config) {
			serviceSessionSingleton.resetConfiguration(this);

			// Fences are reloaded only when the polling service has a live instance.
			if(GeoPollingService.instance != null) {
				GeoPollingService.instance.reloadFences();
			}
			Log.d("RESET-CONFIG", "--Item reset configuration");
		} else if (id == R.id.nav_reset_off){
			Log.d("SERVICE OFF", "--Item OFF");
			serviceSessionSingleton.setActiveServices(false);
            // Turns the session's active flag off, then stops the service with the same intent
            // that started it.
            stopService(this.intent);
		} else if (id == R.id.nav_reset_on){
			Log.d("SERVICE ON", "--Item ON");
			serviceSessionSingleton.setActiveServices(true);
			 startService(this.intent);
		}


		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	/**
	 * MediaRecorder needs its source and output format before the output file and encoder, and
	 * prepare before start. Returns false, with the recorder released, when prepare fails.
	 */
	private  boolean startRecording(){
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e("RECORDER", "prepare() failed: " + e.getMessage());
			// Releasing on failure frees the recorder before the field is cleared.
			mRecorder.release();
			mRecorder = null;
			return false;
		}

		mRecorder.start();
		return true;
	}

	/**
	 * Must follow a successful startRecording. It stops and then releases the recorder, and
	 * clearing the field drops the released object.
	 */
	private void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}
	private void startPlaying() {
		MediaPlayer mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.e("PLAYBACK", "prepare() failed");
		}
	}
	/**
	 * The tips screen opens only when a location can be read; otherwise the settings alert is
	 * shown.
	 */
	private void getTraveler(){
		if (gpsTrack.canGetLocation()) {
			Intent intent = new Intent(this, HealthSafety.class);
			startActivity(intent);
		} else {
			gpsTrack.showSettingsAlert();
			Log.e("ShowAlert", "ShowAlert");
		}
	}
	private void getHSE(){
		Intent intentHSE =new Intent(this, HSE.class);
		startActivity(intentHSE);
	}
	private  void getReport(){
		Intent intentReport =new Intent(this, IncidentReportActivity.class);
		startActivity(intentReport);
	}
}
