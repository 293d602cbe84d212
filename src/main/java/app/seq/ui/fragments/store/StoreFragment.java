package app.seq.ui.fragments.store;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.billing.controller.BillingController;
import app.billing.sku.SkuAdapter;
import app.billing.sku.SpacingDecoration;
import app.billing.sku.row.SkuRow;
import app.billing.sku.row.SkuRowController;
import app.component.store.BillingManager;
import app.core.AppContext;
import app.observer.Listener;
import app.observer.Observable;
import app.seq.core.ui.billing.inventory.PurchaseInventory;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the products the store has described, each with its own or buy label; a row's button buys
 * it through the billing manager. The list is rebuilt whenever the manager reports (event 2).
 */
public class StoreFragment extends Fragment implements BillingController, Listener {

    private SkuAdapter adapter;
    private BillingManager manager;

    /**
     * The products listed, in this order.
     */
    protected List<String> getSkus() {
        return Arrays.asList("a100_remove_ads", "a200_extension1");
    }

    @Override
    public BillingManager getManager() {
        return AppContext.getInstance().repository;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SkuAdapter();
        adapter.setController(new SkuRowController(adapter, this));

        int spacing = (int) (8 * getResources().getDisplayMetrics().density);
        list.addItemDecoration(new SpacingDecoration(adapter, 2 * spacing, spacing));
        list.setAdapter(adapter);

        refresh();
        return list;
    }

    /**
     * Listens to the manager in place while resumed; the main screen may have replaced it.
     */
    @Override
    public void onResume() {
        super.onResume();
        manager = getManager();
        if (manager != null) {
            manager.addListener(this);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        Observable.detach(manager, this);
        manager = null;
    }

    /**
     * Nothing is listed until the store has answered with the product details.
     */
    public void refresh() {
        BillingManager billing = getManager();
        PurchaseInventory inventory = billing != null ? billing.getInventory() : null;

        List<SkuRow> rows = new ArrayList<>();
        for (String sku : getSkus()) {
            SkuDetails details = inventory != null ? inventory.getSkuDetails(sku) : null;
            if (details != null) {
                rows.add(new SkuRow(details, 1, null));
            }
        }

        if (adapter != null) {
            adapter.setItems(rows);
        }
    }

    @Override
    public void onChanged(Observable source, int propertyId, Object additionalParams) {
        if (propertyId == 2) {
            refresh();
        }
    }
}
