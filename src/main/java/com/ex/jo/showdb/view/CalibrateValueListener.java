/*
 * Maps a picker index to a factor, so index 195 gives -5. It stores the factor in the adapter,
 * then posts the save-and-display step to the UI thread.
 */
package com.ex.jo.showdb.view;

import android.widget.NumberPicker;

class CalibrateValueListener implements NumberPicker.OnValueChangeListener {
    final CalibrateListAdapter adapter;

    CalibrateValueListener(CalibrateListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onValueChange(NumberPicker np, int oldVal, int newVal) {
        this.adapter.factorDb = newVal - 200;
        this.adapter.activity.runOnUiThread(new CalibrateValueTask(this));
    }
}
