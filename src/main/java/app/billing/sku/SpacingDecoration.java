package app.billing.sku;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.billing.sku.row.SkuRow;
import app.billing.sku.row.SkuSource;

/**
 * Spaces rows looked up through sourceAdapter. Header rows (view type 0) get edgeSpacing on top,
 * and every row gets edgeSpacing or innerSpacing at the bottom.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final SkuSource sourceAdapter;
    private final int edgeSpacing;
    private final int innerSpacing;

    public SpacingDecoration(SkuSource sourceAdapter, int edgeSpacing, int innerSpacing) {
        this.sourceAdapter = sourceAdapter;
        this.edgeSpacing = edgeSpacing;
        this.innerSpacing = innerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // itemAt must return a row for this position, since a null row would fail on getViewType.
        SkuRow skuRow = sourceAdapter.itemAt(pos);
        // view type 0 is the header row
        if (skuRow.getViewType() == 0)
            outRect.top = edgeSpacing;
        // Only the position one below the parent adapter's getItemCount() gets edgeSpacing at the bottom; all
        // other rows get innerSpacing.
        if (pos == (parent.getAdapter().getItemCount() - 1))
            outRect.bottom = edgeSpacing;
        else
            outRect.bottom = innerSpacing;
    }
}
