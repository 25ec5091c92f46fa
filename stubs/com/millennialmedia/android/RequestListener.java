/*
 * Stand-in for the Millennial Media SDK's ad request listener, which no registry serves.
 */
package com.millennialmedia.android;

public interface RequestListener {
    void requestCompleted(MMAdView adView);

    void requestFailed(MMAdView adView, String message);
}
