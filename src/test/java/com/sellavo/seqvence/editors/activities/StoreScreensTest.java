/*
 * Checks the upgrade and store screens against StandInPurchases, and the main screen's free or
 * paid look. Tests that need a product owned call setOwned before MainScreen.start, and tearDown
 * calls it with no products so ownership does not carry over to the next test. rows turns the
 * product list under placeholderContent into "title: label; " text so a whole screen is compared
 * as one string. edition reads the navigation header's info text, whose ending names the edition.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.StandInPurchases;
import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The upgrade page and the store over the billing stand-in, and what the main screen makes of them. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
        StandInPurchases.setOwned();
    }

    /** "title: button label" of each product row the screen lists. */
    private static String rows(Activity activity) {
        ViewGroup content = activity.findViewById(R.id.placeholderContent);
        // Takes the first child of the placeholder to be the product list.
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        StringBuilder text = new StringBuilder();
        // Counts only rows the RecyclerView has laid out as children.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.title)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.state_button)).getText()).append("; ");
        }
        return text.toString();
    }

    private String edition() {
        return ((TextView) screen.activity.findViewById(R.id.navInfoText)).getText().toString();
    }

    @Test
    public void upgradeListsRemoveAdsAndBuyingEndsUnpaid() {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_remove_ads);
        // The upgrade page is started for a result; its intent is used below both to build the
        // page and to deliver the result back.
        IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(ActivityUpgrade.class.getName(), started.intent.getComponent().getClassName());
        Activity upgrade = Robolectric.buildActivity(ActivityUpgrade.class, started.intent).setup().get();
        // Gives the page time to fill its product list before the rows are read.
        MainScreen.run(100);
        assertEquals("Remove ads: Buy; ", rows(upgrade));

        ViewGroup content = upgrade.findViewById(R.id.placeholderContent);
        // With a single row, the first state_button is the "Buy" button; the purchase does not
        // complete, so the page stays open.
        content.findViewById(R.id.state_button).performClick();
        MainScreen.run(100);
        assertFalse(upgrade.isFinishing());
        // Backing out sets RESULT_CANCELED, and that result is passed to the main screen, which
        // must keep the ad view, the remove-ads button and the "Free" edition.
        upgrade.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        MainScreen.run(100);
        assertNotNull(screen.activity.findViewById(R.id.adView));
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.btnRemoveAds).getVisibility());
        assertTrue(edition().endsWith("Free"));
    }

    @Test
    public void boughtRemoveAdsDropsTheAdsAndShowsPro() {
        StandInPurchases.setOwned("a100_remove_ads");
        screen = MainScreen.start();
        assertNull(screen.activity.findViewById(R.id.adView));
        assertEquals(View.GONE, screen.activity.findViewById(R.id.btnRemoveAds).getVisibility());
        assertTrue(edition().endsWith("Pro"));
        // With remove-ads owned, the interstitial holder has no manager.
        assertNull(app.core.AppContext.getInstance().interstitial.getManager());
    }

    @Test
    public void storeListsBothProductsWithOwnOrBuyLabels() {
        StandInPurchases.setOwned("a100_remove_ads");
        screen = MainScreen.start();
        // Clearing here means the store intent read below is the one the drawer item started.
        shadowOf(screen.activity).clearNextStartedActivities();
        screen.selectDrawerItem(R.id.action_store);
        Activity store = Robolectric.buildActivity(ActivityStore.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        MainScreen.run(100);
        // Lists both products, the owned one labelled "Owned" and the other "Buy".
        assertEquals("Remove ads: Owned; Extension: Buy; ", rows(store));
        store.finish();
    }
}
