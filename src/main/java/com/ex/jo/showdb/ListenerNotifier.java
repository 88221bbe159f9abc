/*
 * Passes the activity's currentDb to the calibration adapter's updateRawDb. It does nothing while
 * the activity holds no adapter.
 */
package com.ex.jo.showdb;

class ListenerNotifier implements Runnable {
    final DecibelUiUpdate parent;

    ListenerNotifier(DecibelUiUpdate parent) {
        this.parent = parent;
    }

    public void run() {
        if (this.parent.parent.activity.calibrateAdapter != null) {
            this.parent.parent.activity.calibrateAdapter.updateRawDb(this.parent.parent.activity.currentDb);
        }

    }
}
