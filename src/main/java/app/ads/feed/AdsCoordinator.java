/*
 * Drives one interstitial ad through an int state machine. Timer ticks send load requests, the
 * ad's listener callbacks record whether a load worked, and closing a shown ad records the show
 * time and requests the next ad at once. create builds the interstitial with this object as its
 * listener and restores a show counter and the time since the last show from shared preferences.
 * saveState writes those same two keys back.
 */
package app.ads.feed;

import android.content.Context;
import android.content.SharedPreferences;

import app.sequencer.Sequencer;
import app.timer.TimerHandler.TickListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * States are plain ints. Ticks move 1 to 2, and 3 to 2. onAdLoaded moves 2 to 4, onAdFailedToLoad
 * moves 2 to 3, and onAdClosed moves 5 to 2.
 */
public class AdsCoordinator extends AdListener implements TickListener {
    private Context context;
    private long lastRequestTime;
    private long lastShownTime;
    private int loadMode;
    private Sequencer sequencer;
    private InterstitialAd interstitial;
    private int showCount;
    /**
     * Starting at 1 makes the first tick send the first request.
     */
    private int state = 1;

    private AdsCoordinator() {
    }

    public static AdsCoordinator create(Context context, String unitId, Sequencer sequencer) {
        AdsCoordinator manager = new AdsCoordinator();
        manager.context = context;
        manager.interstitial = manager.createInterstitial(context, unitId);
        manager.lastShownTime = System.currentTimeMillis();
        manager.lastRequestTime = System.currentTimeMillis();
        manager.showCount = 0;
        SharedPreferences preferences = context.getSharedPreferences("ADS_COORDINATOR", Context.MODE_PRIVATE);
        if (preferences != null) {
            manager.showCount = preferences.getInt("ADS_COUNTER", 0);
            long countAdsTimeDiff = preferences.getLong("ADS_TIMEDELTA", 0);
            // Subtracting the saved delta carries the elapsed time across runs: a saved 60000 puts
            // lastShownTime one minute before now.
            manager.lastShownTime -= countAdsTimeDiff;
        }
        manager.sequencer = sequencer;
        return manager;
    }

    /**
     * The load is asynchronous and reports back through onAdLoaded or onAdFailedToLoad;
     * lastRequestTime is the point the retry check in onTick measures from.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitial.loadAd(adRequest);
        this.lastRequestTime = System.currentTimeMillis();
    }

    @Override
    public void onTick() {
        // Only states 1 and 3 act on a tick; every other state waits for a callback.
        switch (this.state) {
            case 1:
                requestAd();
                this.state = 2;
                return;
            case 3:
                // retry after a failed load
                if (isIntervalElapsed(this.lastRequestTime, 0)) {
                    requestAd();
                    this.state = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onAdLoaded() {
        // The guard drops a load result that arrives in any state other than 2.
        if (this.state == 2) {
            this.state = 4;
        }
    }

    public void saveState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ADS_COORDINATOR", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stores elapsed time rather than the clock value, and create subtracts it from
                // its own clock reading; commit writes synchronously.
                editor.putLong("ADS_TIMEDELTA", System.currentTimeMillis() - this.lastShownTime);
                editor.putInt("ADS_COUNTER", this.showCount);
                editor.commit();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        if (this.state == 2) {
            this.state = 3;
        }
    }

    @Override
    public void onAdClosed() {
        // Ignored in every state but 5. The sequencer is resumed only when loadMode is 1.
        if (this.state == 5) {
            this.lastShownTime = System.currentTimeMillis();
            // Requesting right away starts loading the next ad, which is why the state goes back
            // to 2 and not to 1.
            requestAd();
            if (this.loadMode == 1) {
                this.sequencer.play();
            }
            this.state = 2;
        }
    }

    private InterstitialAd createInterstitial(Context context, String unitId) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(unitId);
        interstitial.setAdListener(this);
        return interstitial;
    }

    private boolean isIntervalElapsed(long start, long interval) {
        // With the interval of 0 used by onTick, this is true as soon as the clock has not moved
        // behind start.
        return System.currentTimeMillis() >= start + interval;
    }
}
