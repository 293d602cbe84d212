/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
 * Only the members the app calls, under the SDK's own names; it shows grey "Ad" boxes and never
 * goes to the network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing to set up: the stand-in needs no app id. */
    public static void initialize(Context context, String applicationCode) {
    }
}
