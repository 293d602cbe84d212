package app.seq.core.ui.billing.inventory;

import app.component.store.BillingManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store last answered: the owned purchases and the product details, by SKU.
 */
public class PurchaseInventory {
    private final BillingManager manager;
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    public PurchaseInventory(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * Null while the SKU is not owned.
     */
    public Object getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Null until the store has listed the product.
     */
    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    /**
     * Starts the store's purchase flow for the SKU; it counts as owned only once the store says so.
     */
    public void purchase(String sku, String type) {
        manager.launchBillingFlow(sku, type, null);
    }

    public void setPurchases(List<Purchase> list) {
        purchases.clear();
        for (Purchase purchase : list) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    public void setSkuDetails(List<SkuDetails> list) {
        for (SkuDetails item : list) {
            details.put(item.getSku(), item);
        }
    }
}
