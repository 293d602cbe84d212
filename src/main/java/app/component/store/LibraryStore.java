package app.component.store;

import app.core.AppContext;
import app.seq.core.ui.billing.inventory.PurchaseInventory;

/**
 * The purchase checks, answered from the billing manager's inventory. "a100_remove_ads" is the
 * upgrade to Pro: it removes the ads and unmasks the Pro parts. "a200_extension1" is the extension
 * the store sells beside it. Before the store has answered nothing is owned, so the app runs free.
 * States: 1 owned, 0 not.
 */
public class LibraryStore {
    private static final String PRO = "a100_remove_ads";
    private static final String EXTENSION = "a200_extension1";

    private int stateOf(String sku) {
        BillingManager manager = AppContext.getInstance().repository;
        PurchaseInventory inventory = manager != null ? manager.getInventory() : null;
        return inventory != null && inventory.getPurchase(sku) != null ? 1 : 0;
    }

    public boolean isFreeVersion() {
        return stateOf(PRO) == 0;
    }

    public int getPurchaseState() {
        return stateOf(PRO);
    }

    public int getSubscriptionState() {
        return stateOf(PRO);
    }

    public int getInAppState() {
        return stateOf(EXTENSION);
    }

    public boolean isPro() {
        return stateOf(PRO) == 1;
    }

    public boolean isPremium() {
        return stateOf(PRO) == 1;
    }
}
