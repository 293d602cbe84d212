package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Paint;

import app.timeline.model.StringItem;

/**
 * Draws the song's clips: each as a bar as long as its pattern, labelled with the pattern's name.
 */
public class SequencerPainter2 extends BaseRenderer {

    private final float[] bar = new float[4];

    public SequencerPainter2(Context context) {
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
}
