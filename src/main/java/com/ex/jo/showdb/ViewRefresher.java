/*
 * Runs on the UI thread after the sampler sets a new gauge level. It refreshes the gauge's
 * drawable state and invalidates it, so onDraw runs with that level.
 */
package com.ex.jo.showdb;

class ViewRefresher implements Runnable {
    final DecibelSampler parent;

    ViewRefresher(DecibelSampler parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.activity.decibelView.refreshDrawableState();
        this.parent.activity.decibelView.invalidate();
    }
}
