package com.lorrolor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Creates the Tracker on the first call and hands out the same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls still create only one Tracker,
        // which all callers then share.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
