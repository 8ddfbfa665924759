/*
 * Shows health and safety tips for the country the device is in. initViews shows a loading dialog,
 * reads the GPS position, turns it into a country code and appends that code to the health-safety
 * base URL from the Volley singleton before queueing a JSON request. The response's message array
 * becomes heading and content pairs in ListHSMessage, which back a DataAdapterHS on the recycler
 * view. The dialog is dismissed when no country code is found, after the list is bound, on a parse
 * error and on a network error.
 */
package com.hn.TigoSafety.butonpanico;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthSafety extends MenuController {
    private final String TAG = "ralfs_Viajero";
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Each entry is a two-element list, with the heading at index 0 and the content at index 1, as
     * built in the response handler.
     */
    private ArrayList<List<String>> ListHSMessage;
    DialogCargando dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_safety);
        initView();


        // Runs after setContentView so that the recycler view can be found in the inflated layout.
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        ListHSMessage = new ArrayList<>();

        dialog = new DialogCargando(this);
        dialog.show();
        final VolleySingleton vs = VolleySingleton.getInstance(getApplicationContext());

        GPSTracker gpsTrack = new GPSTracker(this);
        // Both stay 0 when no location is available, and getCountryCode is still called with
        // these zero coordinates.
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
        // No request is sent without a country code, so the screen stays empty after the toast.
        if (countryCode == null) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "No se ha podido encontrar su ubicación. Intente nuevamente", Toast.LENGTH_LONG).show();
            return;
        }

        // The code is appended with no separator, so the base URL must already end where the code
        // belongs.
        String url = vs.getHealthSafety().concat(countryCode);
        JsonObjectRequest jor = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // This check only decides whether the body is logged.
                    if (null != response && response.length() > 0) {
                        Log.d(TAG, "response tips viajero: " + response.toString());
                    }

                    JSONArray messageBundle = response.getJSONArray("MesageBundle");

                    for (int i = 0; i < messageBundle.length(); i++) {
                        JSONObject c = messageBundle.getJSONObject(i);
                        // getString throws on a missing key, so one incomplete entry ends the loop
                        // in the catch block. The adapter is then never set, and entries parsed
                        // before it are not shown.
                        String MID_HealthSafty = c.getString("ID_HEALTH_SAFETY");
                        String MEncabezado = c.getString("ENCABEZADO");
                        String MContenido = c.getString("COTENIDO");
                        String MPais_id = c.getString("PAIS_ID");
                        ListHSMessage.add(Arrays.asList(MEncabezado, MContenido));
                    }

                    // The adapter is made once, after all entries are parsed.
                    RecyclerView.Adapter<DataAdapterHS.ViewHolder> adapter = new DataAdapterHS(ListHSMessage);
                    recyclerView.setAdapter(adapter);
                    if (dialog.isVisible()){
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    if (dialog.isVisible()){
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isVisible()){
                    dialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Verifique su conexión a Internet. Intente nuevamente", Toast.LENGTH_LONG).show();
                return;
            }
        });
        vs.addToRequestQueue(jor);
    }
}
