/*
 * Looks up a SkuRow by list position without tying callers to the adapter class.
 */
package app.billing.sku.row;

public interface SkuSource {

    SkuRow itemAt(int position);
}
