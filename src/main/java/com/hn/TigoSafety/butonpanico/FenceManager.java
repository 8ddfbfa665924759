package com.hn.TigoSafety.butonpanico;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the fences and finds which one a location touches; mFences stays null until a fence
 * list is first parsed.
 */
public class FenceManager {
    List<Fence> mFences = null;

    public FenceManager() {}

    /**
     * Sends two chained asynchronous requests, configuration first and then fences only when
     * setConfiguration returns true; this method returns before either one completes.
     */
    public void loadFences(Context context) {
        final VolleySingleton volleySingleton = VolleySingleton.getInstance(context);
        final String uri = volleySingleton.getServiceUrlFormat();
        final ServiceSessionSingleton serviceSessionSingleton = ServiceSessionSingleton.getInstance();
        // Fills the format with the service name and then the session token, in that order.
        String url  = String.format(uri, volleySingleton.getConfigurationService(),
                serviceSessionSingleton.getToken());
        Log.d("dev_urlConfig", "url: " + volleySingleton.getConfigurationService());

        JsonObjectRequest jor = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A false result leaves the current fences untouched.
                    boolean shouldUpdateFences = ServiceSessionSingleton.getInstance().setConfiguration(response);

                    if (shouldUpdateFences) {

                        // The token is read again when the response arrives, not when loadFences
                        // was called.
                        String url = String.format(uri, volleySingleton.getFenceService(),
                                serviceSessionSingleton.getToken());
                        Log.d("dev_urlFence", "url: " + volleySingleton.getFenceService());

                        JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    loadFences(response);
                                    // A parse error stops the loop after mFences was replaced, so
                                    // the list may hold only the fences parsed before it.
                                    generateBVH();
                                } catch (JSONException | PolygonException e) {
                                    e.printStackTrace();
                                    Log.e("JSONEX", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("dev_urlFence", "Error: " + error.getLocalizedMessage());
                            }
                        });
                        // The first timeout is 20 s with up to 4 retries; Volley adds 1.2 times
                        // the current timeout each time, so the second attempt waits 44 s.
                        jar.setRetryPolicy(new DefaultRetryPolicy(20000, 4, 1.2f));
                        volleySingleton.addToRequestQueue(jar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONEX", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dev_urlConfig", "Error: " + error.getLocalizedMessage());
            }
        });
        // Waits 100 s with no retry, so one failed configuration request ends the whole load.
        jor.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0f));
        volleySingleton.addToRequestQueue(jor);
    }

    private void generateBVH() {
        // TODO: bvh generation here...
    }

    /**
     * Replaces the whole list; a fence with an empty fENCEDETAILs array becomes a circle.
     */
    private void loadFences(JSONArray response) throws JSONException, PolygonException {
        mFences = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject fenceResponse = response.getJSONObject(i);
            String name = fenceResponse.getString("NAME");
            String description = fenceResponse.getString("DESCRIPTION");
            String category = fenceResponse.getString("CATEGORY");
            int id = fenceResponse.getInt("ID_FENCE");

            List<Coordinate> coordinates = new ArrayList<>();
            // The key spelling must match the response exactly, because getJSONArray throws if it
            // is absent.
            JSONArray coords = fenceResponse.getJSONArray("fENCEDETAILs");
            for (int j = 0; j < coords.length(); j++) {
                JSONObject latLng = coords.getJSONObject(j);
                double lat = latLng.getDouble("LATITUDE");
                double lng = latLng.getDouble("LONGITUDE");
                // Coordinate wraps longitudes and clamps latitudes that are out of range.
                Coordinate coord = new Coordinate(lat, lng);
                coordinates.add(coord);
            }

            // No polygon points: the fence is a circle around a center
            if (coordinates.size() == 0) {
                double lat = fenceResponse.getDouble("LATITUDE");
                double lng = fenceResponse.getDouble("LONGITUDE");
                // This value is taken as meters, because CircleFence adds it to haversine
                // distances.
                double radius = fenceResponse.getDouble("RADIUS");
                Coordinate center = new Coordinate(lat, lng);
                mFences.add(new CircleFence(center, radius, name, category, id));
            }
            else {
                mFences.add(new PolyFence(coordinates, name, description, category, id));
            }
        }
    }

    public boolean hasFences() {
        // Returns false both before the first load and after an empty fence list.
        return mFences != null && mFences.size() > 0;
    }

    /**
     * Returns the first fence in list order that touches the location's circle, or null.
     */
    public Fence collidesWithFences(Location location) {
        if (location != null && mFences != null) {
            // The search radius is read from the session on every check, not once per call.
            Coordinate coordinate = new Coordinate(location.getLatitude(), location.getLongitude());
            // Could (should) use BVH here .... but just traverse list for now...
            for (int i = 0; i < mFences.size(); i++) {
                // TODO: should do quick check here to see if a collision may have occurred
                // AABB test.  Then if collidable collision should do more precise check.
                if (mFences.get(i).checkCollision(coordinate,
                        ServiceSessionSingleton.getInstance().getRadius())) {
                    return mFences.get(i);
                }
            }
            // No fence touched the location.
            return null;
        }
        // bad coordinate and/or no fences for user
        return null;
    }
}
