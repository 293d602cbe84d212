/*
 * STAND-IN for the Google Play Billing Library (com.android.billingclient.api, 1.x API), written
 * for this project. Only the members the app calls, under the library's own names.
 */
package com.android.billingclient.api;

/** Which product to buy; the stand-in's flow ends the same way for every product. */
public final class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
