package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.timeline.model.OffsetItem;

/**
 * Draws the drum steps: each hit as a grid step filled from the bottom by its velocity, with its
 * micro-timing offset written in when it has one. Without premium the rows from 6 on are dimmed.
 */
public class SequencerPainter extends BaseRenderer {

    private final boolean premium;
    private final float[] cell = new float[4];

    public SequencerPainter(Context context, boolean premium) {
        super(context);
        this.premium = premium;
    }

    @Override
    public void visitOffsetItem(OffsetItem item) {
        transformRect(item.groupIndex, item.itemIndex, state.geometry.getLevel().getStride(), foreground, cell);
        fillRect(cell, secondaryColor1);
        float top = cell[1];
        cell[1] = cell[3] - (cell[3] - top) * Math.min(127, Math.max(0, item.baseValue)) / 127f;
        fillRect(cell, secondaryColor3);
        cell[1] = top;
        if (item.offset != 0) {
            drawLabel(cell, cell[0] + pixelUnit, item.signedText, textSize, whiteColor, Paint.Align.LEFT);
        }
    }

    @Override
    protected void drawForeground(Canvas canvas) {
        if (!premium && state.geometry.getRows() > 6) {
            float[] locked = {0, 6, state.geometry.getColumn(), state.geometry.getRows()};
            state.geometry.toViewCoords(locked, 0, 4);
            fillRect(locked, 0x80000000);
        }
    }
}
