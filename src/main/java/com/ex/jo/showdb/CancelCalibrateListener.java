/*
 * Handles Cancel in the calibration dialog. It reads the saved "calibrate" value back from the
 * showdb preferences, puts it into AppConfig so the in-memory offset again matches what is stored,
 * and marks the dialog as closed.
 */
package com.ex.jo.showdb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class CancelCalibrateListener implements DialogInterface.OnClickListener {
    private static final String TAG = "jo.MainActivity";

    final MainActivity activity;

    CancelCalibrateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // restore the saved factor
        SharedPreferences preferences = activity.getSharedPreferences("showdb", Context.MODE_PRIVATE);

        // Defaults to 0 when nothing was ever saved, the same default onCreate uses.
        int extra_factor = preferences.getInt("calibrate", 0);
        Log.e(TAG, "SharedPreferences get factor calibrate: " + extra_factor);
        AppConfig.setCalibrateFactor(extra_factor);

        Log.e(TAG, "showPopupCalibrate() - " + activity.getString(android.R.string.cancel));


        activity.calibrateShowing = false;
    }
}
