/*
 * Each tap on the decibel text adds one to secretKeyA, which the first image-button click checks,
 * and cycles numberMode through 0, 1 and 2.
 */
package com.ex.jo.showdb;

import android.view.View;

class ModeCycleClickListener implements View.OnClickListener {
    final MainActivity activity;

    ModeCycleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.secretKeyA++;

        activity.numberMode++;
        if (activity.numberMode > 2) {
            activity.numberMode = 0;
        }
    }
}
