/*
 * Base for per-product row handlers: it fills the shared description, price and button fields and
 * starts a purchase through the BillingController's manager, while subclasses supply the type and
 * add state-dependent labels.
 */
package app.billing.sku.row;

import android.widget.Toast;

import app.billing.controller.BillingController;

import com.sellavo.seqvence.R;

public abstract class SkuRowHandler {

    protected final BillingController billing;

    public SkuRowHandler(BillingController billing) {
        this.billing = billing;
    }

    /**
     * Category string that SkuHandlerRegistry.getSkusByType filters skus by.
     */
    abstract public String getType();

    public void bindRow(SkuRow row, SkuViewHolder holder) {
        holder.descriptionView.setText(row.getDescription());
        holder.priceView.setText(row.getPrice());
        holder.stateButton.setEnabled(true);
    }

    protected void showAlreadyPurchasedToast() {
        Toast.makeText(billing.getManager().getContext(), R.string.alert_already_purchased, Toast.LENGTH_SHORT).show();
    }

    public void purchase(SkuRow row) {
        billing.getManager().purchase(row.getSku(), row.getDeveloperPayload());
    }
}
