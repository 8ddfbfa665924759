package com.hn.TigoSafety.butonpanico;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.hn.TigoSafety.Entities.EventTypeEntity;
import com.hn.TigoSafety.Entities.TerritoryEntity;
import com.hn.TigoSafety.Entities.ZoneEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incident report: the event type, territory and zone lists come from the backend; the chosen
 * ids and the description are sent with the device's token.
 */
public class IncidentReportActivity extends MenuController {
    private final Gson gson = new Gson();
    private VolleySingleton vs;
    private Spinner spinnerEventType, spinnerTerritory, spinnerZone;
    private EventTypeEntity[] eventTypes;
    private TerritoryEntity[] territories;
    private ZoneEntity[] zones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_report);
        initView();

        spinnerEventType = (Spinner) findViewById(R.id.spinnerEventType);
        spinnerTerritory = (Spinner) findViewById(R.id.spinnerTerritory);
        spinnerZone = (Spinner) findViewById(R.id.spinnerZone);
        vs = VolleySingleton.getInstance(getApplicationContext());

        loadList(vs.getEventTypeService(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                eventTypes = gson.fromJson(response.toString(), EventTypeEntity[].class);
                List<String> names = new ArrayList<>();
                for (EventTypeEntity e : eventTypes) names.add(e.getEventTypeName());
                fill(spinnerEventType, names);
            }
        });
        loadList(vs.getTerritoryService(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                territories = gson.fromJson(response.toString(), TerritoryEntity[].class);
                List<String> names = new ArrayList<>();
                for (TerritoryEntity t : territories) names.add(t.getTerritoryName());
                fill(spinnerTerritory, names);
            }
        });
        loadList(vs.getZoneService(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                zones = gson.fromJson(response.toString(), ZoneEntity[].class);
                List<String> names = new ArrayList<>();
                for (ZoneEntity z : zones) names.add(z.getZoneName());
                fill(spinnerZone, names);
            }
        });
    }

    private void loadList(String service, Response.Listener<JSONArray> listener) {
        String url = String.format(vs.getServiceUrlFormat(), service, ServiceSessionSingleton.getInstance().getToken());
        vs.addToRequestQueue(new JsonArrayRequest(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Verifique su conexión a Internet. Intente nuevamente", Toast.LENGTH_LONG).show();
            }
        }));
    }

    private void fill(Spinner spinner, List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The send button's android:onClick.
     */
    public void sendReport(View view) {
        int eventType = spinnerEventType.getSelectedItemPosition();
        int territory = spinnerTerritory.getSelectedItemPosition();
        int zone = spinnerZone.getSelectedItemPosition();
        if (eventType < 0 || territory < 0 || zone < 0) {
            Toast.makeText(this, "Seleccione el tipo de evento, el territorio y la zona.", Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject report = new JSONObject();
        try {
            report.put("ID_EVENT_TYPE", eventTypes[eventType].getEventTypeId());
            report.put("ID_TERRITORY", territories[territory].getTerritoryId());
            report.put("ID_ZONE", zones[zone].getZoneId());
            report.put("DESCRIPTION", ((EditText) findViewById(R.id.editDescription)).getText().toString());
        } catch (JSONException e) {
            Log.e("IncidentReport", e.getMessage());
            return;
        }
        String url = String.format(vs.getServiceUrlFormat(), vs.getIncidentReportService(),
                ServiceSessionSingleton.getInstance().getToken());
        vs.addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, report, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean taken = response.optInt("ResponseCode", -1) == 0;
                Toast.makeText(getApplicationContext(), taken ? "Reporte enviado."
                        : "No se pudo enviar el reporte.", Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "No se pudo enviar el reporte. Verifique su conexión a Internet.", Toast.LENGTH_LONG).show();
            }
        }));
    }
}
