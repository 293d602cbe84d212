/*
 * Starts two purchases, one through BillingManager and one directly through its PurchaseInventory.
 * It then checks that neither SKU ends up with a purchase and that every SKU entry billing
 * reported allows none.
 */
package app.component.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.billing.sku.SkuEntry;
import app.observer.Listener;
import app.observer.Observable;
import app.seq.core.ui.billing.inventory.PurchaseInventory;

import com.android.billingclient.api.StandInPurchases;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A purchase started the ways the app starts one ends unpaid: nothing becomes owned. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    @Test
    public void purchaseFlowEndsUnpaid() {
        // Starts with nothing owned.
        StandInPurchases.setOwned();
        final List<SkuEntry> events = new ArrayList<>();
        BillingManager manager = new BillingManager();
        manager.addListener(new Listener() {
            @Override
            public void onChanged(Observable source, int propertyId, Object params) {
                // Every change notification's payload is taken as a SkuEntry; a payload of another
                // type would fail the cast.
                events.add((SkuEntry) params);
            }
        });
        manager.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        PurchaseInventory inventory = manager.getInventory();

        manager.purchase("a200_extension1", "payload");        // a store row's buy button
        inventory.purchase("a100_remove_ads", "inapp");        // ActivityMain after the upgrade screen
        // Lets the purchase callbacks posted to the main looper run before billing resumes and is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        manager.resume();

        assertNull(inventory.getPurchase("a100_remove_ads"));
        assertNull(inventory.getPurchase("a200_extension1"));
        for (SkuEntry e : events) {
            // The SKU name is the failure message, so a failing entry identifies itself.
            assertEquals(e.sku, 0, e.maxCount);
        }
    }
}
