package com.ex.jo.showdb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen shown over the meter while the microphone opens; it closes itself after a short
 * delay.
 */
public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // The handler binds to the main looper here, so the delayed finish runs on the UI thread.
        new Handler().postDelayed(new FinishActivityRunnable(this), 1500);
    }
}
