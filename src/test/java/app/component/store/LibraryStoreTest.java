/*
 * Checks that the store follows billing's answers. With nothing owned, every state is 0 and Pro
 * and premium are off; after one SKU is owned and billing resumes, the purchase state becomes 1
 * and Pro turns on while the in-app state stays 0.
 */
package app.component.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.core.AppContext;

import com.android.billingclient.api.StandInPurchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Wired as ActivityMain wires it, billing answers unpaid, so the store reports the free version;
 * only a purchase the store reports (set here through the stand-in) turns Pro on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryStoreTest {
    @Test
    public void billingAnswersUnpaidSoTheAppIsFree() {
        StandInPurchases.setOwned();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loaded before AppContext.initialize, the same order AppCoreTest uses.
        System.loadLibrary("soundgen");
        AppContext.initialize(activity);
        try {
            AppContext app = AppContext.getInstance();
            app.repository = new BillingManager();
            app.repository.setActivity(activity);
            // Runs the callbacks billing posted to the main looper so the store holds its answer
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            LibraryStore store = app.store;
            assertTrue(store.isFreeVersion());
            assertEquals(0, store.getPurchaseState());
            assertEquals(0, store.getSubscriptionState());
            assertEquals(0, store.getInAppState());
            assertFalse(store.isPro());
            assertFalse(store.isPremium());

            StandInPurchases.setOwned("a100_remove_ads");
            // The new ownership is checked right after resume, with no looper idle in between.
            app.repository.resume();
            assertFalse(store.isFreeVersion());
            assertEquals(1, store.getPurchaseState());
            assertTrue(store.isPro());
            assertEquals(0, store.getInAppState());
        } finally {
            // Clears ownership again so later tests start with nothing owned.
            StandInPurchases.setOwned();
            AppContext.teardown(activity);
        }
    }
}
