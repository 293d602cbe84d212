package app.component.store;

import android.app.Activity;
import android.content.Context;

import app.billing.sku.SkuEntry;
import app.observer.Observable;
import app.seq.core.ui.billing.inventory.PurchaseInventory;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Connects to Play Billing once an activity is set, and keeps what the store answers in a
 * PurchaseInventory. Each time the purchases or the product details are read, event 2 goes out
 * once per product with SkuEntry(sku, state before, state after), where state 1 means owned.
 */
public class BillingManager extends Observable
        implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    private static final List<String> SKUS = Arrays.asList("a100_remove_ads", "a200_extension1");

    private Activity activity;
    private BillingClient client;
    private PurchaseInventory inventory;

    public void setActivity(Activity activity) {
        this.activity = activity;
        if (client == null) {
            client = BillingClient.newBuilder(activity).setListener(this).build();
            client.startConnection(this);
        }
    }

    public void clearActivity() {
        activity = null;
    }

    public Context getContext() {
        return activity;
    }

    public void dispose() {
        if (client != null) {
            client.endConnection();
            client = null;
        }
        inventory = null;
    }

    /**
     * Reads the purchases again, so one made or refunded while the app was away shows up.
     */
    public void resume() {
        if (inventory != null) {
            queryPurchases();
        }
    }

    /**
     * Null until the store has connected.
     */
    public PurchaseInventory getInventory() {
        return inventory;
    }

    /**
     * The developer payload goes with the purchase as its account id.
     */
    public void purchase(String sku, String payload) {
        launchBillingFlow(sku, BillingClient.SkuType.INAPP, payload);
    }

    /**
     * Opens the store's purchase screen; the outcome arrives in onPurchasesUpdated.
     */
    public void launchBillingFlow(String sku, String type, String payload) {
        if (activity != null && inventory != null) {
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setSku(sku).setType(type).setAccountId(payload).build());
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK && client != null) {
            inventory = new PurchaseInventory(this);
            queryPurchases();
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                    .setSkusList(SKUS).setType(BillingClient.SkuType.INAPP).build(), this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The inventory keeps what the store last answered.
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A cancelled or failed flow changes nothing.
        if (responseCode == BillingClient.BillingResponse.OK && inventory != null) {
            queryPurchases();
        }
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode == BillingClient.BillingResponse.OK && inventory != null) {
            inventory.setSkuDetails(skuDetailsList);
            notifyStates(stateOf());
        }
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            int[] before = stateOf();
            inventory.setPurchases(result.getPurchasesList());
            notifyStates(before);
        }
    }

    private int[] stateOf() {
        int[] states = new int[SKUS.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = inventory.getPurchase(SKUS.get(i)) != null ? 1 : 0;
        }
        return states;
    }

    private void notifyStates(int[] before) {
        int[] after = stateOf();
        for (int i = 0; i < after.length; i++) {
            notifyListeners(2, new SkuEntry(SKUS.get(i), before[i], after[i]), null);
        }
    }
}
