package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutTokenRegistrationOpensAndWithTokenTheServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RegisterDevice.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(GeoPollingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
