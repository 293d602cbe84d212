/*
 * Handles the one-off in-app product's row: it picks the button label and star icon from the
 * in-app state in the app's store, and blocks buying again.
 */
package app.billing.sku.row;

import app.core.AppContext;

import app.billing.controller.BillingController;

import com.sellavo.seqvence.R;

public class InAppRowHandler extends SkuRowHandler {

    public InAppRowHandler(BillingController billing) {
        super(billing);
    }

    @Override
    public void bindRow(SkuRow row, SkuViewHolder holder) {
        super.bindRow(row, holder);
        // Read on each bind, so a value of 1 shows the own label and any other value the buy
        // label; rebinding after the stored state changes updates the button.
        int stateAdrenalin = AppContext.getInstance().store.getInAppState();
        holder.stateButton.setText(stateAdrenalin == 1 ? R.string.button_own : R.string.button_buy);
        holder.iconView.setImageResource(R.drawable.ic_star_black_24dp);
    }

    @Override
    public String getType() {
        return "inapp";
    }

    @Override
    public void purchase(SkuRow row) {
        int stateAdrenalin = AppContext.getInstance().store.getInAppState();
        // state 1 means the item is already owned
        if (row == null || stateAdrenalin != 1)
            super.purchase(row);
        else showAlreadyPurchasedToast();
    }
}
