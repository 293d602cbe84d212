/*
 * STAND-IN for the Google Play Billing Library (com.android.billingclient.api, 1.x API), written
 * for this project. Only the members the app calls, under the library's own names.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
