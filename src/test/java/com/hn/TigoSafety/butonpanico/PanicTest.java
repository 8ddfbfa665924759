/*
 * Follows a panic press from start to finish. The press closes the main screen and sends a panic
 * message. A location update from the running GeoPollingService then produces Panic and OffPanic
 * records, panic updates stop, and the recording made at the press is uploaded. The service is
 * built from the intent MainActivity started, and the test waits for its fences before the press.
 * A second test swaps in FailingRecorder to show the panic message still goes out when the
 * recorder cannot be prepared.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PanicTest {

    @Test
    public void panicSendsTheMessageTheRecordingAndPanicReportsUntilCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = Backend.registerAndStore(Backend.FIELD_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<GeoPollingService> service =
                Robolectric.buildService(GeoPollingService.class, shadowOf(app).getNextStartedService()).create();
        final FenceManager fences = GeoPollingServiceTest.fenceManager(service.get());
        // The fences are loaded from the backend before the button is pressed.
        Backend.until(fences::hasFences);

        main.findViewById(R.id.btnPanic).performClick();
        // The press closes the main screen at once, and the sending goes on after that.
        assertTrue(main.isFinishing());
        // The microphone is a shadow: the recording's bytes are put at its path here.
        byte[] recording = "grabacion de prueba".getBytes("UTF-8");
        Files.write(new File(Environment.getExternalStorageDirectory(), "black-box.3gp").toPath(), recording);
        Backend.awaitRecord(token, "PanicMessage", Double.NaN);

        // The service gets latitude 14.07 and longitude -87.19. The Panic record is looked up by
        // latitude 14.07, and its longitude is compared within 1e-5.
        service.get().onLocationChanged(GeoPollingServiceTest.at(14.0700, -87.1900));
        assertEquals(-87.19, Backend.awaitRecord(token, "Panic", 14.07).getDouble("longitude"), 1e-5);
        Backend.awaitRecord(token, "OffPanic", Double.NaN);
        // Once OffPanic is recorded, the session flag drops to false and panic posting stops.
        Backend.until(() -> !ServiceSessionSingleton.getInstance().getShouldPostPanicUpdates());

        // The recording is uploaded 20 s after the press, on the recording timer's thread.
        JSONObject upload = Backend.awaitRecord(token, "UploadAudio", Double.NaN);
        // The uploaded file's bytes must equal the bytes written to black-box.3gp above.
        assertArrayEquals(recording, Files.readAllBytes(new File(upload.getString("file")).toPath()));
        service.destroy();
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aRecorderThatCannotBePreparedStillSendsThePanicMessage() throws Exception {
        String token = Backend.registerAndStore(Backend.OFFICE_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnPanic).performClick();
        assertTrue(main.isFinishing());
        // No service is created here; only the panic message is awaited.
        Backend.awaitRecord(token, "PanicMessage", Double.NaN);
    }
}
