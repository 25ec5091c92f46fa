/*
 * Stand-in for the AdMob banner view of Google Play services ads, which no registry serves. It serves
 * no ad: the view stays a plain placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Only logs, where the library's view requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
        Log.i(getClass().getSimpleName(), "No ad server: nothing loaded for " + adUnitId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
