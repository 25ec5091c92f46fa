/*
 * Stand-in for Google Analytics' Tracker, which no registry serves. It sends nowhere: each hit it is
 * sent goes to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs; the library's Tracker dispatches the hit.
     */
    public void send(Map<String, String> hit) {
        Log.i(getClass().getSimpleName(), trackingId + " screen " + screenName + ": " + hit);
    }
}
