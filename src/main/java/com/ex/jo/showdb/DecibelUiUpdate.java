/*
 * Runs on the UI thread and shows the latest currentDb in the decibel text according to
 * numberMode. It updates the label and, while calibration shows, forwards the value to its
 * adapter.
 */
package com.ex.jo.showdb;

class DecibelUiUpdate implements Runnable {
    final DecibelSampler parent;

    DecibelUiUpdate(DecibelSampler parent) {
        this.parent = parent;
    }

    public void run() {
        // Mode 1 shows the bare number 35 units larger, and mode 2 blanks the text. Any other mode
        // shows the number with "dB" at the base size.
        if (this.parent.activity.numberMode == 1) {
            this.parent.activity.decibelText.setTextSize(this.parent.activity.decibelTextSize + 35);
            this.parent.activity.decibelText.setText("" + this.parent.activity.currentDb);
        } else if (this.parent.activity.numberMode == 2) {
            this.parent.activity.decibelText.setText("     ");
        } else {
            this.parent.activity.decibelText.setTextSize(this.parent.activity.decibelTextSize);
            this.parent.activity.decibelText.setText(this.parent.activity.currentDb + " dB");
        }

        this.parent.activity.showDecibelLabel(this.parent.activity.currentDb);
        if (this.parent.activity.calibrateShowing) {
            this.parent.activity.runOnUiThread(new ListenerNotifier(this));
        }
    }
}
