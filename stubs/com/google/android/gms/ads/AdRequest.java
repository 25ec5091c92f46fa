/*
 * Stand-in for Google Play services ads' ad request, which no registry serves.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
