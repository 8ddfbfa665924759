package com.hn.TigoSafety.butonpanico;

import android.media.MediaRecorder;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Test shadow: a recorder whose prepare() fails with an IOException, as on a phone whose
 * microphone or storage can't be had. Never prepared, it refuses start() as a real recorder does.
 */
@Implements(MediaRecorder.class)
public class FailingRecorder extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        FailingRecorder.<RuntimeException>raise(new IOException("prepare failed"));
    }

    @Implementation
    @Override
    protected void start() {
        throw new IllegalStateException("start called before prepare");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }
}
