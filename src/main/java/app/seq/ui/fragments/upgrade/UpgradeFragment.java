package app.seq.ui.fragments.upgrade;

import android.app.Activity;

import app.billing.sku.SkuEntry;
import app.observer.Observable;
import app.seq.ui.fragments.store.StoreFragment;

import java.util.Collections;
import java.util.List;

/**
 * The store page for the remove-ads product alone. The activity finishes with RESULT_OK only when
 * the store reports that product newly bought.
 */
public class UpgradeFragment extends StoreFragment {

    @Override
    protected List<String> getSkus() {
        return Collections.singletonList("a100_remove_ads");
    }

    /**
     * SkuEntry carries the state before (position) and after (maxCount); 1 means owned.
     */
    @Override
    public void onChanged(Observable source, int propertyId, Object additionalParams) {
        super.onChanged(source, propertyId, additionalParams);
        if (propertyId == 2) {
            SkuEntry entry = (SkuEntry) additionalParams;
            if (entry.sku.equals("a100_remove_ads") && entry.position == 0 && entry.maxCount == 1) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }
}
