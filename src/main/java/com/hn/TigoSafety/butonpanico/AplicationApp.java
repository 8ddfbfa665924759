package com.hn.TigoSafety.butonpanico;

import android.app.Application;

public class AplicationApp extends Application{

    /**
     * Must be set before DialogFragmentHSActivity builds its view, which reads messages through
     * it.
     */
    public MainActivity mainActivity;
    public DialogFragmentHSActivity dialogFragmentHSActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceSessionSingleton.init(this);
    }
}
