package com.hn.TigoSafety.butonpanico;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the app's secondary screens; each calls initView() after setContentView.
 */
public class MenuController extends AppCompatActivity {

    /**
     * Sets the layout's toolbar as the action bar.
     */
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
