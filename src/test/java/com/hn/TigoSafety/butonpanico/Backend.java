package com.hn.TigoSafety.butonpanico;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs the backend stand-in from stubs/ on the server_url port, once per JVM, and
 * reads back what it recorded.
 */
final class Backend {
    static final String OFFICE_PHONE = "50499990001";
    static final String FIELD_PHONE = "50499990002";

    private Backend() {}

    static String url() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    static synchronized void start() throws Exception {
        // A system property, as every Robolectric sandbox has its own copy of this class.
        if (System.getProperty("backend.stub.started") != null) return;
        final Process process = new ProcessBuilder("python3", "stubs/backend.py",
                "--port", String.valueOf(URI.create(url()).getPort()))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/backend-stub.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100; i++) {
            try {
                get("records");
                System.setProperty("backend.stub.started", "yes");
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the backend stand-in did not start");
    }

    static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Registers the phone with the stand-in and stores the device token as RegisterDevice does. */
    static String registerAndStore(String phone) throws Exception {
        start();
        String interim = new JSONObject(get("RegisterToken/" + phone)).getString("MesageBundle");
        String token = new JSONObject(get("RegisterDevice/" + interim)).getString("MesageBundle");
        RuntimeEnvironment.getApplication().getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
        return token;
    }

    /** Waits for the first record of this token and service (at this latitude, unless NaN). */
    static JSONObject awaitRecord(final String token, final String service, final double latitude) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        until(() -> (found[0] = record(token, service, latitude)) != null);
        return found[0];
    }

    static JSONObject record(String token, String service, double latitude) throws Exception {
        JSONArray records = new JSONArray(get("records"));
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.getString("token").equals(token) && r.getString("service").equals(service)
                    && (Double.isNaN(latitude) || Math.abs(r.getDouble("latitude") - latitude) < 1e-5)) return r;
        }
        return null;
    }

    /** Lets the main looper deliver whatever answers come within a second. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Lets the main looper deliver Volley's answers until the condition holds (30 s at most). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
