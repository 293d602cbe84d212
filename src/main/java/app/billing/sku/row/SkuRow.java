/*
 * Display data for one product, copied from the billing library's SkuDetails when the row is
 * built, plus the row's view type and developer payload.
 */
package app.billing.sku.row;

import com.android.billingclient.api.SkuDetails;

public class SkuRow {

    private String sku;
    private String title;
    private String price;
    private String description;
    /**
     * 0 marks a header row, which SkuRowController inflates with the header layout and binds with
     * the title only.
     */
    private int viewType;
    private String developerPayload;

    public SkuRow(SkuDetails details, int viewType, String payload) {
        this.sku = details.getSku();
        this.title = details.getTitle();
        this.price = details.getPrice();
        this.description = details.getDescription();
        this.viewType = viewType;
        this.developerPayload = payload;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getViewType() {
        return viewType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getTitle() { return title; }
}
