/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
 */
package com.google.android.gms.ads;

/** Ad events, called on the main thread; every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
