/*
 * Creates a batch of native express ad views for a ListView and loads them one at a time. loadAds
 * creates the unsized views and posts a task to the list, which sizes each ad from the list's
 * width, sets the unit id and starts the chain at index 0. Each ad's AdChainListener starts the
 * next index when its load succeeds or fails, so requests never overlap. getAds hands the same
 * list to an adapter for placement, and removeAds detaches the views from their parents.
 */
package app.ads.feed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class BrowserLoader {
    private final int adHeight;
    /**
     * Only ever appended to, and shared by reference through getAds.
     */
    private List<NativeExpressAdView> ads = new ArrayList<>();
    private final String adUnitId;
    private final Context context;
    private final LoadListener listener;
    private final ListView listView;

    public interface LoadListener {
        void onFinished();
    }

    // loads the ads one after another, moving on when the current one loads or fails
    class AdChainListener extends AdListener {
        /**
         * Position in ads of the view this listener was set on.
         */
        final int index;

        AdChainListener(int index) {
            this.index = index;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            BrowserLoader.this.loadAdAt(this.index + 1);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            BrowserLoader.this.loadAdAt(this.index + 1);
        }

        /**
         * The listener hears only that an ad was opened, not that the chain finished loading.
         */
        @Override
        public void onAdOpened() {
            if (BrowserLoader.this.listener != null) {
                BrowserLoader.this.listener.onFinished();
            }
        }
    }

    public BrowserLoader(int adHeight, String adUnitId, ListView listView, Context context, LoadListener listener) {
        this.adHeight = adHeight;
        this.adUnitId = adUnitId;
        this.listView = listView;
        this.context = context;
        this.listener = listener;
    }

    public void scheduleLayout() {
        // Posting defers the sizing to the view's message queue instead of reading the width
        // immediately.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                NativeExpressAdView ad;
                float scale = BrowserLoader.this.context.getResources().getDisplayMetrics().density;
                for (int i = 0; i < BrowserLoader.this.ads.size(); i++) {
                    ad = BrowserLoader.this.ads.get(i);
                    // The width is converted to dp: (1092 - 12) px at density 3 gives 360. adHeight
                    // is passed as the height.
                    ad.setAdSize(new AdSize((int) (((float) (BrowserLoader.this.listView.getWidth() - 12)) / scale), BrowserLoader.this.adHeight));
                    ad.setAdUnitId(BrowserLoader.this.adUnitId);
                }
                BrowserLoader.this.loadAdAt(0);
            }
        });
    }

    public void removeAds() {
        for (NativeExpressAdView ad : this.ads) {
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
        }
    }

    private void loadAdAt(final int index) {
        // Past the last ad, or with no ads, this does nothing, which ends the chain.
        if (index < this.ads.size()) {
            NativeExpressAdView ad = this.ads.get(index);
            ad.setAdListener(new AdChainListener(index));
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    public List<NativeExpressAdView> getAds() {
        return this.ads;
    }

    /**
     * Views accumulate over calls; each call sizes every view again and restarts loading at index
     * 0.
     */
    public void loadAds(int count) {
        createAds(count);
        scheduleLayout();
    }

    private void createAds(int count) {
        for (int i = 0; i < count; i++) {
            NativeExpressAdView ad = new NativeExpressAdView(this.context);
            this.ads.add(ad);
        }
    }
}
