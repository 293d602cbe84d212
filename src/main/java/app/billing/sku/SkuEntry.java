/*
 * Immutable record pairing a sku string with a position and a maximum count.
 */
package app.billing.sku;

public class SkuEntry {

    public final String sku;
    public final int position;
    public final int maxCount;

    public SkuEntry(
            String sku,
            int position,
            int maxCount
    ) {
        this.sku = sku;
        this.position = position;
        this.maxCount = maxCount;
    }
}
