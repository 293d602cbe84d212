/*
 * Draws a gray ring and, while active, a white arc over it that sweeps clockwise from the top by
 * the millisecond part of the current second. Each setter stores its value and requests a redraw.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring in the toolbar that fills once per second of playback time while playing.
 */
public class RadialProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean active;

    public RadialProgress(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Position in milliseconds.
     */
    public void setProgress(int ms) {
        progress = ms;
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the stroke is not cut off at the view edges.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.GRAY);
        canvas.drawOval(oval, paint);
        if (active) {
            paint.setColor(Color.WHITE);
            // At 2250 ms, 250/1000 of 360 gives a 90-degree arc.
            canvas.drawArc(oval, -90, 360f * (progress % 1000) / 1000f, false, paint);
        }
    }
}
