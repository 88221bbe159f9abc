/*
 * Reads the stored adkey on a background thread, started by MainActivity.startAdKeyCheck, and
 * turns it into MainActivity.adEligible. That flag decides whether the first image-button click
 * writes the key. A missing key (-1) sets the flag true, and any value other than 1 sets it false.
 */
package com.ex.jo.showdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class AdKeyCheckRunnable implements Runnable {
    private static final String TAG = "jo.MainActivity";

    final MainActivity activity;

    AdKeyCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int res = -1;
        // get saved ad key
        SharedPreferences settings = activity.getSharedPreferences("showdb", Context.MODE_PRIVATE);
        res = settings.getInt("adkey", -1);

        Log.e(TAG, "checkCode() - r(" + res + ")");

        // A stored 1 only logs, so adEligible keeps whatever value it already has.
        if (res == 1) {
            Log.e(TAG, "remove ad");
        } else if (res == -1) {
            // not yet
            activity.adEligible = true;
        } else {
            // wrong
            activity.adEligible = false;
        }
        Log.e(TAG, "checkCode() - res(" + res + ") " + activity.adEligible);
    }
}
