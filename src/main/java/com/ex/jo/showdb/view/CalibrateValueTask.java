/*
 * On the UI thread, passes the adapter's factorDb to AppConfig.setCalibrateFactor and repaints the
 * factor text. It uses the same colour rule as the adapter: yellow with a plus at zero or above,
 * red below.
 */
package com.ex.jo.showdb.view;

import android.graphics.Color;

import com.ex.jo.showdb.AppConfig;

class CalibrateValueTask implements Runnable {
    final CalibrateValueListener listener;

    CalibrateValueTask(CalibrateValueListener listener) {
        this.listener = listener;
    }

    public void run() {
        AppConfig.setCalibrateFactor(this.listener.adapter.factorDb);
        if (this.listener.adapter.factorDb >= 0) {
            this.listener.adapter.factorText.setTextColor(Color.YELLOW);
            this.listener.adapter.factorText.setText("+" + this.listener.adapter.factorDb);
        } else {
            this.listener.adapter.factorText.setTextColor(Color.RED);
            this.listener.adapter.factorText.setText("" + this.listener.adapter.factorDb);
        }

    }
}
