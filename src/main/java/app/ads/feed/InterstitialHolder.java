/*
 * Keeps an optional AdsCoordinator so callers can ask it to save state without a null check;
 * saveState does nothing until a non-null coordinator is set.
 */
package app.ads.feed;

import android.content.Context;

public class InterstitialHolder {
    private AdsCoordinator manager = null;

    public void setManager(AdsCoordinator manager) {
        this.manager = manager;
    }

    public AdsCoordinator getManager() {
        return this.manager;
    }

    public void saveState(Context context) {
        if (this.manager != null) {
            this.manager.saveState(context);
        }
    }
}
