/*
 * Application subclass that builds one analytics Tracker from the app_tracker XML config the first
 * time it is requested, then returns that same one. The synchronized getter keeps concurrent first
 * calls from creating two trackers.
 */
package com.ex.jo.showdb.analytics;

import android.app.Application;

import com.ex.jo.showdb.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    public AnalyticsApplication() {
    }

    synchronized public Tracker getTracker() {
        if (this.tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            this.tracker = ga.newTracker(R.xml.app_tracker);
        }

        return this.tracker;
    }
}
