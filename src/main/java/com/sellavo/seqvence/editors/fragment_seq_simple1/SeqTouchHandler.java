/*
 * Turns touches on the grid view into cell taps: onTouch passes every event to a GestureDetector,
 * and onSingleTapUp maps the pixel point to fractional column and row positions for the
 * SeqTapListener. setView and setDrawData must be called before the first tap, because the mapping
 * reads the view's content bounds and the grid's column and row counts.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SeqTouchHandler implements
        View.OnTouchListener, GestureDetector.OnGestureListener {

    private ViewSimpleSeq seqView;
    private SeqGrid drawData;
    private SeqTapListener tapListener;

    private GestureDetector detector;
    private Rect bounds = new Rect();

    public SeqTouchHandler(Context context) {
        detector = new GestureDetector(context, this);
    }

    public void setView(ViewSimpleSeq seqView) {
        this.seqView = seqView;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true on down keeps the detector following the gesture, so it can report the
        // single tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        PointF cell = toSeqPoint(event.getX(), event.getY());
        if (null != tapListener) {
            tapListener.onTap(cell.x, cell.y);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are left unconsumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);

    }

    public void setTapListener(SeqTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setDrawData(SeqGrid drawData) {
        this.drawData = drawData;
    }

    // Converts view pixel coordinates into grid cell coordinates.
    private PointF toSeqPoint(float px, float py) {
        seqView.fillContentBounds(bounds);
        int right = bounds.right;
        int left = bounds.left;
        int bottom = bounds.bottom;
        int top = bounds.top;
        // Example: content 640 px wide with 32 columns gives 20 px per cell, and a touch at x =
        // 150 with left = 10 maps to column 7.0.
        float cellWidth = (right - left) / (float) drawData.cols;
        float cellHeight = (bottom - top) / (float) drawData.rows;
        // Points outside the content give negative values or values at or beyond the counts; onTap
        // checks for this range.
        return new PointF((px - left) / cellWidth, (py - top) / cellHeight);
    }

    /**
     * Receives fractional grid positions, with x as the column and y as the row.
     */
    public interface SeqTapListener {

        public void onTap(float x, float y);
    }
}
