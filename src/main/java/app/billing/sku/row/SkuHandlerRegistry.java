/*
 * Maps each known sku string to the handler that binds and buys it, and sends row binding and
 * clicks to that handler by the row's sku. The constructor fills the map with two entries.
 */
package app.billing.sku.row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.controller.BillingController;

public class SkuHandlerRegistry {

    private final Map<String, SkuRowHandler> handlers;


    public SkuHandlerRegistry(BillingController billing) {
        handlers = new HashMap<>();
        handlers.put("a100_remove_ads", new SubscriptionRowHandler(billing));
        handlers.put("a200_extension1", new InAppRowHandler(billing));
    }

    /**
     * Keeps the skus whose handler reports the given type. Both registered handlers report inapp,
     * so that type yields both skus in HashMap order, and any other type yields an empty list.
     */
    public final List<String> getSkusByType(String type) {
        List<String> skuList = new ArrayList<>();
        for (String sku : handlers.keySet()) {
            SkuRowHandler handler = handlers.get(sku);
            if (handler.getType().equals(type)) {
                skuList.add(sku);
            }
        }
        return skuList;
    }

    public void bindRow(SkuRow row, SkuViewHolder holder) {
        String sku = row.getSku();
        SkuRowHandler handler = handlers.get(sku);
        handler.bindRow(row, holder);
    }

    public void handleClick(SkuRow skuRow) {
        String sku = skuRow.getSku();
        handlers.get(sku).purchase(skuRow);
    }
}
