/*
 * Draws every float item as a blue bar with a yellow right-edge marker and adds the selection
 * overlay in the selected layer; other item kinds draw nothing.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Color;

import app.timeline.model.FloatItem;

public class ItemRenderer extends BaseRenderer {

    private float[] tmpBounds = new float[4];

    public ItemRenderer(Context context) {
        super(context);
    }

    @Override
    public void visitFloatItem(FloatItem floatItem) {

        // groupIndex is the row, itemIndex the start column and intValue the length.
        super.transformRect(
                floatItem.groupIndex,
                floatItem.itemIndex,
                floatItem.intValue,
                foreground, tmpBounds);

        super.fillRect(tmpBounds, Color.BLUE);
        super.drawEdgeMarker(tmpBounds, Color.YELLOW);

        if (foreground) {
            super.fillDefaultRect(tmpBounds);
        }


    }
}
