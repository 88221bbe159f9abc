/*
 * Finishes the LoadingActivity it was given when the runnable runs.
 */
package com.ex.jo.showdb;

class FinishActivityRunnable implements Runnable {
    final LoadingActivity activity;

    FinishActivityRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
