/*
 * Registers the device against the user's phone number in two chained requests. registerToken asks
 * for a token for the typed number, and on ResponseCode 0 it sends that token to the
 * device-registration endpoint. When the second call also returns 0, its returned token and the
 * phone number are saved to the userDetails preferences and the screen closes. MainActivity reads
 * that saved token to decide whether to open this screen.
 */
package com.hn.TigoSafety.butonpanico;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDevice extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }


    public void registerToken(View view) {
        final SharedPreferences sp = getSharedPreferences("userDetails", MODE_PRIVATE);
        final EditText phoneNumber = (EditText) findViewById(R.id.editText);
        final VolleySingleton vs = VolleySingleton.getInstance(getApplicationContext());

        Log.d("ralfs_token", "phoneNumber.getText() received");
        Log.d("ralfs_token", "vs.getRegisterToken()= " + vs.getRegisterToken());
        Log.d("ralfs_token", "vs.getServiceUrlFormat()=" + vs.getServiceUrlFormat());
        // The phone text goes into the format as typed, after the register-token endpoint.
        String url = String.format(vs.getServiceUrlFormat(),
                vs.getRegisterToken(),
                phoneNumber.getText());

        Log.d("ralfs_url", "url built");
        JsonObjectRequest jor = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // ResponseCode 0 means success; any other value, or a missing key, shows the
                    // failure toast.
                    int responsecode = response.getInt("ResponseCode");
                    if (responsecode == 0) {
                        // The first response's MesageBundle carries the token that the second
                        // request is built from.
                        String token = response.getString("MesageBundle");
                        String url = String.format(vs.getServiceUrlFormat(),
                                vs.getRegisterDevice(), token);
                        JsonObjectRequest registerDeviceRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject res) {
                                try {
                                    int responsecode = res.getInt("ResponseCode");

                                    // A nonzero code here ends the flow with no message to the
                                    // user.
                                    if (responsecode == 0) {
                                        // The value stored is the second response's MesageBundle,
                                        // not the first token.
                                        String token = res.getString("MesageBundle");
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("token", token);
                                        // The preference key for the phone number comes from the
                                        // Volley singleton rather than a literal.
                                        editor.putString(vs.getPhoneNumber(), phoneNumber.getText().toString());
                                        // commit writes synchronously, so the token is saved
                                        // before finish returns to the previous screen.
                                        editor.commit();
                                        Toast.makeText(getApplicationContext(), "Registro de dispositivo exitoso.", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(), "Dispositivo no se pudo registrar.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure on the second request is only logged, unlike
                                // the toast shown for the first request.
                                Log.d("register_toke_error", "error: "+error.getMessage());
                            }
                        });
                        vs.addToRequestQueue(registerDeviceRequest);
                    } else {
                        Toast.makeText(getApplicationContext(), "Dispositivo no se pudo registrar.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Dispositivo no se pudo registrar.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Dispositivo no se registró. Verifique su conexión a Internet.", Toast.LENGTH_LONG).show();
            }
        });
        // Only the first request is queued here; the second is queued from its success callback.
        vs.addToRequestQueue(jor);
    }


}
