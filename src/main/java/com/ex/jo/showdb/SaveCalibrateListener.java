/*
 * Handles OK in the calibration dialog. It writes AppConfig's current offset to the "calibrate"
 * preference so that onCreate and the Cancel button restore it later, then marks the dialog as
 * closed.
 */
package com.ex.jo.showdb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class SaveCalibrateListener implements DialogInterface.OnClickListener {
    private static final String TAG = "jo.MainActivity";

    final MainActivity activity;

    SaveCalibrateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SharedPreferences preferences = activity.getSharedPreferences("showdb", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("calibrate", AppConfig.getCalibrateFactor());
            // commit() writes synchronously, so the value is stored before this method returns.
            editor.commit();
            Log.e(TAG, "SharedPreferences set factor calibrate: " + AppConfig.getCalibrateFactor());

            Log.e(TAG, "showPopupCalibrate() - " + activity.getString(android.R.string.ok));

            // This is inside the try, so if saving throws, calibrateShowing stays true.
            activity.calibrateShowing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
