/*
 * Shows a value clamped to 0..1 as a filled dark circle with a white pointer and changes it by
 * vertical drags. Each move shifts the value by the finger's upward travel, clamps it through
 * setValue and reports it to the listener, while setValue called from code only redraws.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob for a value from 0 to 1: dragging up raises it, dragging down lowers it.
 */
public class KnobView1 extends View {

    public interface KnobListener {
        void onKnobChanged(KnobView1 view, double value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private KnobListener listener;
    private float value = 0.5f;
    private float lastY;

    public KnobView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setKnobListener(KnobListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value without telling the listener.
     */
    public void setValue(float value) {
        // Out-of-range input is pinned, so 1.3 stores 1 and -0.2 stores 0.
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag of four view heights spans the whole range: on a 100 px view, moving up 50 px
            // adds 50/400 = 0.125.
            setValue(value + (lastY - event.getY()) / (4f * getHeight()));
            if (listener != null) {
                listener.onKnobChanged(this, value);
            }
        }
        // Updated on every event, including the down, so the first move is measured from the touch
        // point.
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        // The pointer turns from -135 degrees (0) to +135 degrees (1).
        double angle = Math.toRadians(-225 + 270 * value);
        paint.setColor(Color.WHITE);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), paint);
    }
}
