/*
 * STAND-IN for the Google Play Billing Library (com.android.billingclient.api, 1.x API), written
 * for this project. Only the members the app calls, under the library's own names.
 */
package com.android.billingclient.api;

/** A product as the store lists it. */
public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    SkuDetails(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
