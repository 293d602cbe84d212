/*
 * Handles the subscription product's row: it picks the button label and mood icon from the
 * subscription state in the app's store, and shows a toast instead of buying when that state is 1.
 */
package app.billing.sku.row;

import app.core.AppContext;

import app.billing.controller.BillingController;

import com.sellavo.seqvence.R;

public class SubscriptionRowHandler extends SkuRowHandler {

    public SubscriptionRowHandler(BillingController billing) {
        super(billing);
    }

    @Override
    public void bindRow(SkuRow row, SkuViewHolder holder) {
        super.bindRow(row, holder);
        int subscriptionState = AppContext.getInstance().store.getSubscriptionState();
        holder.stateButton.setText(subscriptionState == 1 ? R.string.button_own : R.string.button_buy);
        holder.iconView.setImageResource(R.drawable.ic_mood_black_24dp);
    }

    @Override
    public String getType() {
        // Returns the same type string as InAppRowHandler, so
        // SkuHandlerRegistry.getSkusByType("inapp") includes this handler's sku as well.
        return "inapp";
    }

    @Override
    public void purchase(SkuRow skuRow) {
        int subscriptionState = AppContext.getInstance().store.getSubscriptionState();
        // state 1 means the item is already owned
        if (skuRow == null || subscriptionState != 1)
            super.purchase(skuRow);
        else showAlreadyPurchasedToast();
    }
}
