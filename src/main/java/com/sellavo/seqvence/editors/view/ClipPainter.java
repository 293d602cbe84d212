package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.timeline.model.StringItem;

/**
 * Draws the song's clips: each as a bar as long as its pattern, labelled with the pattern's name;
 * while the transport loops, the loop range is marked on the time strip above the rows.
 */
public class ClipPainter extends BaseRenderer {

    private final float[] bar = new float[4];

    public ClipPainter(Context context) {
        super(context);
    }

    @Override
    public void visitStringItem(StringItem item) {
        transformRect(item.groupIndex, item.itemIndex, item.kind, foreground, bar);
        fillRect(bar, secondaryColor3);
        drawEdgeMarker(bar, secondaryColor2);
        if (item.label != null) {
            drawLabel(bar, bar[0] + 2 * pixelUnit, item.label, textSize, whiteColor, Paint.Align.LEFT);
        }
        if (foreground) {
            fillDefaultRect(bar);
        }
    }

    @Override
    protected void drawForeground(Canvas canvas) {
        // updateState keeps the loop range in columns, from its start to its end.
        if (state.loopVisible && state.active) {
            bar[0] = state.scrollX;
            bar[2] = state.scrollY;
            state.geometry.toViewCoords(bar, 0, 4);
            bar[1] = 0;
            bar[3] = state.geometry.getOffsetY();
            fillRect(bar, secondaryColor3);
        }
    }
}
