/*
 * Narrows the area where the sliding pane layout claims a touch. A down press at or right of an
 * edge zone is handed to the children, while presses inside the zone go through the normal sliding
 * logic. The zone is read in dp from styled attributes, with defaults of 196 while open and 100
 * while closed.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sellavo.seqvence.R;
import app.Styleable;

public class SlidingPaneLayoutCustom extends SlidingPaneLayout {

    private int dpUnit;
    private int wideEdgeWidth;
    private int edgeWidth;

    public SlidingPaneLayoutCustom(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // This is the pixel size of one dp, used to convert the dp widths, e.g. 100 dp at 3 px per
        // dp gives a 300 px zone.
        dpUnit = context.getResources().getDimensionPixelSize(R.dimen.onedp);
        final TypedArray a = context.obtainStyledAttributes(
                attrs, Styleable.SlidingPaneLayoutCustom, defStyle, 0);

        wideEdgeWidth = a.getInt(1, 196);

        edgeWidth = a.getInt(0, 100);
        a.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a touch going down beyond the edge zone (in dp) is left to the children
        boolean allowEdgeTouch =
                (ev.getAction() == MotionEvent.ACTION_DOWN) &&
                        (isOpen() ?
                                ev.getX() >= wideEdgeWidth * dpUnit :
                                ev.getX() >= edgeWidth * dpUnit
                        );
        // Only the down event is judged here, so later moves of any gesture still reach the
        // superclass.
        return allowEdgeTouch ? false : super.onInterceptTouchEvent(ev);
    }

    public SlidingPaneLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SlidingPaneLayoutCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }
}
