/*
 * On each tap of the up button, posts an IncreaseTask to the UI thread, which raises the
 * calibration factor by one and refreshes the list.
 */
package com.ex.jo.showdb.view;

import android.view.View;

class IncreaseClickListener implements View.OnClickListener {
    final CalibrateListAdapter adapter;

    IncreaseClickListener(CalibrateListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        this.adapter.activity.runOnUiThread(new IncreaseTask(this));
    }
}
