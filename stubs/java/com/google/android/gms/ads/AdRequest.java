/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
 */
package com.google.android.gms.ads;

/** A request carries nothing in the stand-in. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
