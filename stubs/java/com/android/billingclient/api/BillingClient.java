/*
 * STAND-IN for the Google Play Billing Library (com.android.billingclient.api, 1.x API), written
 * for this project. Only the members the app calls, under the library's own names.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store as this stand-in plays it: it knows the app's two products, the user owns nothing
 * (unless a test called {@link StandInPurchases#setOwned}), and every purchase flow ends with the
 * user cancelling, so nothing is ever paid. Callbacks come on the main looper, as the library's do.
 */
public final class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final String[][] PRODUCTS = {
            {"a100_remove_ads", "Remove ads", "$1.99", "No more ads in the app"},
            {"a200_extension1", "Extension", "$2.99", "The extension pack"},
    };

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> list = new ArrayList<>();
                for (String[] p : PRODUCTS) {
                    if (params.getSkusList().contains(p[0])) {
                        list.add(new SkuDetails(p[0], p[1], p[2], p[3]));
                    }
                }
                responseListener.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : StandInPurchases.owned) {
            list.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /** The flow opens and the user cancels it: onPurchasesUpdated(USER_CANCELED, null). */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }
}
