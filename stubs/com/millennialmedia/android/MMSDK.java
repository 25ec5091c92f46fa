/*
 * Stand-in for the Millennial Media SDK's entry point, which no registry serves.
 */
package com.millennialmedia.android;

public class MMSDK {
    private static final int DEFAULT_AD_ID = 0x4D4D;

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
