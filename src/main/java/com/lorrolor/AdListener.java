package com.lorrolor;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.RequestListener;

/**
 * Shows the ad container at the ad's height once a request completes, and collapses it when one
 * fails so no empty strip stays on screen.
 */
public class AdListener implements RequestListener {
    /**
     * The container must already have layout params, or requestCompleted fails on the null params
     * it gets back.
     */
    private RelativeLayout adContainer;
    private int heightPx;

    public AdListener(RelativeLayout adContainer, int heightPx) {
        this.adContainer = adContainer;
        this.heightPx = heightPx;
    }

    @Override
    public void requestCompleted(MMAdView adView) {
        Log.i(getClass().getSimpleName(), "Ad request completed");
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.height = heightPx;
        // Setting the params back makes the new height take effect; changing the field alone does
        // not relayout.
        adContainer.setLayoutParams(layoutParams);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestFailed(MMAdView adView, String message) {
        Log.i(getClass().getSimpleName(), "Ad request failed: " + message);
        // Only visibility changes: the height stays as it was, and a later success sets it again.
        adContainer.setVisibility(View.GONE);
    }
}
