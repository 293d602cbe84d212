/*
 * Feeds a list of SkuRow objects to a RecyclerView and hands holder creation and binding to a
 * SkuRowController. It also serves as the SkuSource that other code reads rows back from by
 * position. setController must be called before the list lays out, because onCreateViewHolder and
 * onBindViewHolder use the controller.
 */
package app.billing.sku;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.billing.sku.row.SkuRow;
import app.billing.sku.row.SkuRowController;
import app.billing.sku.row.SkuSource;
import app.billing.sku.row.SkuViewHolder;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> implements SkuSource {

    private SkuRowController rowController;
    private List<SkuRow> items;

    public void setController(SkuRowController rowController) {
        this.rowController = rowController;
    }

    @Override
    public int getItemViewType(int position) {
        return items == null ? 0 : items.get(position).getViewType();
    }

    /**
     * Keeps the list by reference and redraws every row; passing null empties the view, since
     * getItemCount then reports 0.
     */
    public void setItems(List<SkuRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return rowController.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        rowController.bindRow(itemAt(position), holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SkuRow itemAt(int position) {
        return items == null ? null : items.get(position);
    }
}
