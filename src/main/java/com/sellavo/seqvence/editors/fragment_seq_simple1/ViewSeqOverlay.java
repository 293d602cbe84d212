/*
 * Draws over the sequencer grid a line at the left edge of the highlightStart cell and at the
 * right edge of the highlightEnd cell, each with a triangle marker. It also draws a playback
 * cursor that sweeps across the current measure's cell. setCurrPpq flags a tick change, and the
 * next animator frame checks whether that tick begins a measure; if so, it records the measure
 * index and start time. Each frame then turns elapsed time into a progress from 0 to 1 and
 * requests a redraw. Cell geometry comes from the ViewSimpleSeq given to setViewSequencer, and
 * highlight state comes from the SeqGrid given to setDrawData.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.view.LineUtils;

public class ViewSeqOverlay extends View implements ValueAnimator.AnimatorUpdateListener {

    public ViewSeqOverlay(Context context) {
        super(context);
        init(context);
    }

    public ViewSeqOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewSeqOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Stays -1 until a tick on a measure boundary is seen, and it doubles as the cell index the
     * cursor is drawn in.
     */
    private int measureIndex = -1;
    /**
     * Milliseconds one measure takes; progress reaches 1 after this long and stays there.
     */
    private double measurePeriodMs = 100;
    private long measureStartTime = -1;
    RangeBuffer buffer = new RangeBuffer();
    private float[] coords = new float[4];
    private boolean ppqChanged = false;

    RectF tempRect = new RectF();

    Path leftMarkerPath,rightMarkerPath;
    Paint arrowPaint;
    Path topArrowPath;
    Path bottomArrowPath;

    private long creationTime;

    private float unit;
    private float markerSize;
    private int measurePpqLen;
    private int currPpq;
    private boolean active;
    private ViewSimpleSeq seqView;
    private SeqGrid drawData;
    private ValueAnimator animator;
    /**
     * Fraction of the current measure that has elapsed, or -1 when no measure has started.
     */
    private double progress = -1;
    Paint strokePaint;
    Paint fillPaint;
    Paint cursorPaint;

    private void init(Context context) {
        unit = context.getResources().getDimensionPixelSize(R.dimen.onedp);

        // Markers are 15 dp tall, and their triangles reach half that, 7.5 dp, into the cell.
        markerSize = unit * 15;

        int accentColor = context.getResources().getColor(R.color.colorPrimary1);

        /* Initiate ValueAnimator. The ValueAnimator will provide progress of the animation
         starting at 0f and ending at 1f. */
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        // Each frame of the one-second repeating animation calls onAnimationUpdate; the animated
        // value itself is never read.
        animator.addUpdateListener(this);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x30FFFFFF);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(unit*2);
        cursorPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(unit*2);
        strokePaint.setColor(Color.WHITE);

        arrowPaint = new Paint(strokePaint);
        arrowPaint.setStyle(Paint.Style.FILL);

        creationTime = System.currentTimeMillis();
        // The tag is built from the creation time: a time ending in 1234 gives "Abc34".
        setTag("Abc"+(creationTime%100));

    }

    private void buildMarkerPaths() {

        float halfSize = markerSize*0.5f;

        RectF arcRect = new RectF();

        topArrowPath = new Path();
        bottomArrowPath = new Path();

        // A circle markerSize wide centred on x=0; the two arcs take its right half (270 round
        // through 0 to 90 degrees) and its left half.
        arcRect.set(-markerSize/2,0,
                markerSize/2,markerSize);

        topArrowPath.arcTo(arcRect,270,180,true);
        topArrowPath.close();

        bottomArrowPath.arcTo(arcRect,90,180,true);
        bottomArrowPath.close();

        leftMarkerPath = new Path();

        // A triangle whose tip is halfSize right of the origin at mid height, so it points into a
        // cell when drawn from that cell's left edge.
        leftMarkerPath.moveTo(0, 0);
        leftMarkerPath.lineTo(halfSize,markerSize/2);

        leftMarkerPath.lineTo(0,markerSize);
        leftMarkerPath.lineTo(0, 0);
        leftMarkerPath.close();

        rightMarkerPath= new Path();

        // Mirror of the left marker, with the tip pointing left, for placement on a cell's right
        // edge.
        rightMarkerPath.moveTo(0, 0);
        rightMarkerPath.lineTo(0,markerSize);
        rightMarkerPath.lineTo(-halfSize,markerSize/2);

        rightMarkerPath.lineTo(0, 0);
        rightMarkerPath.close();

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        if (ppqChanged) {

            // Only ticks on a measure boundary restart the cursor, and measurePpqLen must be
            // non-zero by then or the modulo throws. With 96 ticks per measure, tick 192 starts
            // measure 2.
            if (currPpq % measurePpqLen == 0) {
                measureStartTime = System.currentTimeMillis();
                measureIndex = currPpq / measurePpqLen;
            }
            ppqChanged = false;
        }

        if (measureStartTime > 0 && measurePeriodMs > 0) {
            // 250 ms elapsed in a 1000 ms measure gives 0.25; anything past the period is held at
            // 1.
            progress = System.currentTimeMillis() - measureStartTime;
            progress = progress / measurePeriodMs;
            progress = Math.min(progress, 1);
        } else {
            progress = -1;
        }

        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawMarkers(canvas);

        drawCursor(canvas);

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCurrPpq(int ppq) {
        currPpq = ppq;
        ppqChanged = true;

    }

    public void setDrawData(SeqGrid seqGrid) {
        drawData = seqGrid;
    }

    public void setMeasurePeriodMilsec(double measurePeriodMs) {
        this.measurePeriodMs = measurePeriodMs;
    }

    public void setMeasurePpqLen(int measurePpqLen) {
        this.measurePpqLen = measurePpqLen;
    }

    public void setViewSequencer(ViewSimpleSeq viewSeq) {
        this.seqView = viewSeq;
    }

    private void drawCursor(Canvas canvas) {

        if (!active)
            return;

        // measureIndex is also the cell index, so only measures that fit in the grid get a cursor.
        if (-1 < measureIndex && measureIndex < drawData.size()) {

            if (measureStartTime > 0 && progress >= 0) {
                seqView.cellBounds(measureIndex,1,coords);
                // Interpolates between the cell's left and right edges: progress 0.25 on a cell
                // spanning 100 to 300 px puts the line at 150.
                float cursor = coords[0] + (coords[2] - coords[0]) * (float) progress;
                canvas.drawLine(cursor,coords[1],cursor,coords[3],cursorPaint);
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the per-frame updates that onDetachedFromWindow cancelled.
        animator.start();
    }

    // The running animator holds this view as its listener, so it stops while the view is detached.
    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void playOnce() {
        // Replaces the infinite repeat count, so the animator ends after one more repeat, and the
        // per-frame redraws end with it.
        animator.setRepeatCount(1);
    }

    private void drawMarkers(Canvas canvas) {

        // drawData and seqView must both be set before the first draw. They are dereferenced
        // here without a null check.
        if (!drawData.enabled)
            return;

        // The paths are built on the first enabled draw and reused after that.
        if (leftMarkerPath == null) {
            buildMarkerPaths();
        }

        // Each edge is drawn only when its index is a cell in the grid, so a negative or
        // past-the-end value hides only that marker.
        if (drawData.highlightStart >= 0 && drawData.highlightStart < drawData.size()) {
            seqView.cellBounds(drawData.highlightStart,1,coords);

            LineUtils.inflateRect(unit * 0.5f,coords);

            float c_height = coords[3] - coords[1];
            canvas.drawLine(coords[0],coords[1],coords[0],coords[3],strokePaint);

            canvas.save();
            // Places the marker's top half its height above the cell's vertical centre, so the
            // marker is centred on the edge line.
            canvas.translate(coords[0],coords[1] + c_height/2 - markerSize/2);
            canvas.drawPath(leftMarkerPath,arrowPaint);
            canvas.restore();
        }

        if (drawData.highlightEnd >= 0 && drawData.highlightEnd < drawData.size()) {
            seqView.cellBounds(drawData.highlightEnd,1,coords);

            LineUtils.inflateRect(unit * 0.5f,coords);

            float c_height = coords[3] - coords[1];
            canvas.drawLine(coords[2],coords[1],coords[2],coords[3],strokePaint);

            canvas.save();
            canvas.translate(coords[2],coords[1] + c_height/2 - markerSize/2);
            canvas.drawPath(rightMarkerPath,arrowPaint);
            canvas.restore();
        }

    }
}
