/*
 * Registers a phone number through RegisterDevice, which the main screen opens when no token is
 * saved, and checks what stays in "userDetails". Backend is started before each test. register
 * types the number and taps the button. The reply comes later, so each test waits for the screen
 * to finish or for a toast. A known phone leaves a device token and the saved number; a refused
 * phone leaves the preferences empty and the screen open.
 */
package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the app keeps its token in.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("userDetails", Context.MODE_PRIVATE);

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    private RegisterDevice register(String phone) {
        // With empty preferences, the main screen starts RegisterDevice, and that intent builds
        // the screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        RegisterDevice screen = Robolectric.buildActivity(RegisterDevice.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText(phone);
        screen.findViewById(R.id.btnRegister).performClick();
        return screen;
    }

    @Test
    public void aKnownPhoneGetsTheDeviceTokenOfTheSecondStep() throws Exception {
        final RegisterDevice screen = register(Backend.FIELD_PHONE);
        Backend.until(screen::isFinishing);

        String token = prefs.getString("token", "");
        // The stored token is a device token: the stand-in serves its configuration.
        assertEquals(0, new JSONObject(Backend.get("Configuration/" + token)).getInt("ResponseCode"));
        // The phone number is stored under the key that VolleySingleton's getPhoneNumber returns,
        // not under a fixed name.
        assertEquals(Backend.FIELD_PHONE, prefs.getString(VolleySingleton.getInstance(null).getPhoneNumber(), ""));
        assertEquals("Registro de dispositivo exitoso.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPhoneStoresNothing() throws Exception {
        // A number the backend does not accept.
        RegisterDevice screen = register("50400000000");
        // Any toast is waited for, because a refused registration does not finish the screen.
        Backend.until(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("Dispositivo no se pudo registrar.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("token"));
        assertFalse(screen.isFinishing());
        // Nothing at all is written, not just the token.
        assertTrue(prefs.getAll().isEmpty());
    }
}
