package com.hn.TigoSafety.butonpanico;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a panic recording to the backend with the device's token. It blocks, so it runs off the
 * main thread (MainActivity calls it from its recording timer).
 */
public class UploadAudio {

    private final String mFilePath;

    public UploadAudio(String filePath) {
        mFilePath = filePath;
    }

    public void sendAudio() throws UnsupportedEncodingException {
        VolleySingleton vs = VolleySingleton.getInstance(null);
        String token = URLEncoder.encode(ServiceSessionSingleton.getInstance().getToken(), "UTF-8");
        String url = String.format(vs.getServiceUrlFormat(), vs.getUploadAudioService(), token);
        File file = new File(mFilePath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "audio/3gpp");
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            Log.d("UploadAudio", "response: " + connection.getResponseCode());
        } catch (IOException e) {
            Log.e("UploadAudio", "upload failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
