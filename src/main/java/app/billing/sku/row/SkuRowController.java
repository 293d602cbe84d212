/*
 * Builds and binds the product list rows and receives their button clicks. Holder creation picks a
 * layout by view type. Binding sets the title itself and passes non-header rows to the
 * SkuHandlerRegistry. A click is turned back into a row through the SkuSource by position before
 * the registry starts a purchase.
 */
package app.billing.sku.row;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.billing.controller.BillingController;

import com.sellavo.seqvence.R;

public class SkuRowController implements SkuViewHolder.SkuClickListener {

    private final SkuSource source;

    private final SkuHandlerRegistry registry;

    public SkuRowController(SkuSource source, BillingController billing) {
        this.source = source;
        this.registry = new SkuHandlerRegistry(billing);
    }


    public SkuHandlerRegistry getRegistry() {
        return registry;
    }

    public final SkuViewHolder createViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SkuViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.sku_details_row_header, parent, false), this);
            default:
                return new SkuViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sku_details_row, parent, false), this);

        }
    }

    public void bindRow(SkuRow row, SkuViewHolder holder) {
        // A null row, which the adapter returns when it has no list, leaves the holder untouched.
        if (row != null) {
            holder.titleView.setText(row.getTitle());
            if (row.getViewType() != 0) {
                registry.bindRow(row, holder);
            }
        }
    }

    @Override
    public void onSkuClick(int position) {
        SkuRow skuRow = source.itemAt(position);
        if (skuRow != null) {
            registry.handleClick(skuRow);
        }
    }
}
