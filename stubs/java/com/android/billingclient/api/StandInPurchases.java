/*
 * STAND-IN for the Google Play Billing Library (com.android.billingclient.api, 1.x API), written
 * for this project. Only the members the app calls, under the library's own names.
 */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Not part of the library: the stand-in's record of owned products. Only tests call setOwned. */
public final class StandInPurchases {
    static final Set<String> owned = new HashSet<>();

    public static void setOwned(String... skus) {
        owned.clear();
        owned.addAll(Arrays.asList(skus));
    }
}
