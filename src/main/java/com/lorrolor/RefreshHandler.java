/*
 * Holds at most one pending message on the main looper that fetches an ad and then re-arms itself.
 * The owner must call onResume and onPause from its own lifecycle to start and stop it.
 */
package com.lorrolor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

/**
 * Asks its ad view for a new ad every REFRESH_INTERVAL_MS between onResume and onPause.
 */
public class RefreshHandler extends Handler {
    final public static int REFRESH_INTERVAL_MS = 60000;
    final private static int MSG_REFRESH = 1;

    private MMAdView adView;

    public RefreshHandler(MMAdView adView) {
        super(Looper.getMainLooper());
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message msg) {
        adView.getAd();
        sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
    }

    public void onResume() {
        // Clearing first keeps a repeated onResume from stacking a second timer.
        removeMessages(MSG_REFRESH);
        sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_INTERVAL_MS);
    }

    public void onPause() {
        removeMessages(MSG_REFRESH);
    }
}
