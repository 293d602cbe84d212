package app.billing.sku;

/**
 * Immutable value holding a SKU string with its state before and after a store answer (1 owned).
 */
public class SkuEntry {

    public final String sku;
    public final int oldState;
    public final int newState;

    public SkuEntry(
            String sku,
            int oldState,
            int newState
    ) {
        this.sku = sku;
        this.oldState = oldState;
        this.newState = newState;
    }
}
