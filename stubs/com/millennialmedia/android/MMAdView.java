/*
 * Stand-in for the Millennial Media SDK's banner view, which no registry serves. There is no ad
 * server: getAd() tells the listener that the request failed when no apid is set, else that it
 * completed; the view stays a plain placeholder.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MMAdView extends View {
    private String apid;
    private int width;
    private int height;
    private MMRequest request;
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        Log.i(getClass().getSimpleName(), "Ad request " + apid + " " + width + "x" + height + " " + request);
        if (listener == null) {
            return;
        }
        // Calls back before getAd() returns, unlike the real SDK's later network reply.
        if ((apid == null) || apid.equals("")) {
            listener.requestFailed(this, "No apid");
        } else {
            listener.requestCompleted(this);
        }
    }
}
