/*
 * Draws a time ruler strip from a ViewSequencerState handed in through setDrawData, and draws
 * nothing until that state is set. In order it paints an optional tinted loop range with
 * triangular end markers, numeric tick labels, an optional white cursor line, and a thicker white
 * line at the marked column, so later items sit on top. Each step refills a shared bounds array
 * with the view size and asks LineUtils for positions in view pixels. Registering with a PaneState
 * through setViewsSync makes each of its notifications schedule a redraw on the next animation
 * frame.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sellavo.seqvence.R;
import app.observer.Listener;
import app.observer.Observable;
import app.util.codec.Preconditions;

public class TimeDivisionBar extends View implements Listener {

    /**
     * Scratch rectangle (left, top, right, bottom) shared by every draw step, each of which resets
     * it to the full view size before use.
     */
    float[] bounds = new float[4];
    /**
     * Output of LineUtils.isLineVisible, read as a rectangle by drawRect or as the segment x0, y0,
     * x1, y1 by drawLines.
     */
    float[] markerBounds = new float[4];
    LineUtils.TickBuffer tickList = new LineUtils.TickBuffer();
    /**
     * Built lazily from the view height on the first marker draw, then reused on later frames.
     */
    Path leftMarker, rightMarker;
    protected Paint strokePaint, textPaint, fillPaint;
    protected int gridColor;
    protected int secondaryColor;
    protected int whiteColor;
    private ViewSequencerState drawState;
    private PaneState viewSync;

    public TimeDivisionBar(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setBackgroundColor(getResources().getColor(R.color.colorPrimary1));
        gridColor = getResources().getColor(R.color.colorGrid);
        secondaryColor = getResources().getColor(R.color.colorSecondary3);
        whiteColor = getResources().getColor(R.color.colorWhite);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_14);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(gridColor);
    }

    private void drawLabels(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;

        // Clears the count left over from the previous frame before buildTicks fills the buffer
        // again.
        tickList.tickCount = 0;

        LineUtils.buildTicks(drawState.geometry, bounds, tickList);

        // labels sit just above the bottom edge
        float baseline = height - drawState.geometry.getLineWidth() * 3;

        for (int i = 0; i < tickList.tickCount; i++) {

            // Only the tick labelled 1 moves right, by four line widths, and the shift is written
            // back into the buffer entry.
            if(tickList.ticks[i].label==1){
                tickList.ticks[i].position[0]+= drawState.geometry.getLineWidth()*4;
            }

            canvas.drawText(
                    String.valueOf(tickList.ticks[i].label),
                    tickList.ticks[i].position[0],
                    baseline,
                    textPaint);
        }
    }

    private void drawMarkers(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;

        // The loop range arrives as two column numbers in the scrollX and scrollY fields. The
        // first call gives the start column's line, and only its left x is kept.
        Viewport viewport = drawState.geometry;
        LineUtils.isLineVisible(
                viewport,
                bounds,
                drawState.scrollX,
                markerBounds);

        float lineBounds0 = markerBounds[0];

        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;

        LineUtils.isLineVisible(
                viewport,
                bounds,
                drawState.scrollY,
                markerBounds);

        // Puts back the start edge from the first call, so the rectangle runs from the start
        // column to the end column's right x, with top and bottom from the second call.
        markerBounds[0] = lineBounds0;

        int alphaMask = 0x40000000;
        // Keeps the secondary colour's RGB and sets alpha to 0x40, about a quarter opacity, e.g.
        // 0xFFAABBCC becomes 0x40AABBCC.
        int color = (secondaryColor & 0x00ffffff | alphaMask);

        // draw time range if available
        fillPaint.setColor(drawState.active ? color : 0 );
        fillPaint.setStyle(Paint.Style.FILL);

        // When the state is inactive the fill colour is 0, fully transparent, so this rectangle
        // shows nothing while the markers still draw in the grid colour.
        canvas.drawRect(
                markerBounds[0],
                markerBounds[1],
                markerBounds[2],
                markerBounds[3],
                fillPaint);
        // draw markers at time range edges

        if (leftMarker == null) {
            buildMarkerPaths(height);
        }

        fillPaint.setColor(drawState.active ? secondaryColor : gridColor);
        canvas.save();
        // The paths are built with their edge at x 0, so translating places them on the range
        // edges; save and restore keep the shift from reaching later draws.
        canvas.translate(markerBounds[0], 0.0f);
        canvas.drawPath(leftMarker, fillPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(markerBounds[2], 0.0f);
        canvas.drawPath(rightMarker, fillPaint);
        canvas.restore();

    }

    private void drawSelection(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;
        Viewport viewport = drawState.geometry;
        int number = drawState.touchInfo.getStep();
        boolean visible = LineUtils.isLineVisible(
                viewport,
                bounds,
                number,
                markerBounds);
        if (visible) {
            strokePaint.setStrokeWidth(drawState.geometry.getLineWidth() * 1);
            strokePaint.setColor(Color.WHITE);
            // Draws one segment from the first four floats of markerBounds.
            canvas.drawLines(markerBounds, 0, 4, strokePaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = width;
        bounds[3] = height;
        Viewport viewport = drawState.geometry;
        int number = drawState.markedColumn;
        boolean visible = LineUtils.isLineVisible(
                viewport,
                bounds,
                number,
                markerBounds
        );
        // Column 0's line moves right by 1.5 line widths, e.g. 3 px at a 2 px line width; the
        // shift is applied even when the line is not visible.
        if(number == 0) {
            markerBounds[0] += 1.5 * drawState.geometry.getLineWidth();
            markerBounds[2] += 1.5 * drawState.geometry.getLineWidth();
        }
        if (visible) {
            strokePaint.setStrokeWidth(drawState.geometry.getLineWidth() * 2);
            strokePaint.setColor(whiteColor);
            canvas.drawLines(markerBounds, 0, 4, strokePaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawState != null) {
            // draw time range markers
            if (drawState.loopVisible) {
                drawMarkers(canvas);
            }
            // draw labels
            drawLabels(canvas);
            if (drawState.cursorVisible) {
                drawSelection(canvas);
            }
            drawGrid(canvas);
        }
    }

    public void setDrawData(ViewSequencerState newDrawData) {
        drawState = newDrawData;
    }

    public void setViewsSync(PaneState newSync) {
        viewSync = newSync;
        viewSync.addListener(this);
    }

    public TimeDivisionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public TimeDivisionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    public void onChanged(Observable sender, int changeCode, Object object) {
        if (sender == viewSync) {
            // Any change code from the pane state triggers a redraw, since the bar keeps no copy
            // of the data it shows.
            postInvalidateOnAnimation();
        } else {
            // A notification from any other sender fails the precondition check.
            Preconditions.check(false);
        }
    }

    private void buildMarkerPaths(float height) {
        // Width is height times sqrt(3)/2, which makes an equilateral triangle, e.g. a 40 px bar
        // gives a point 34.6 px out at mid height. The left marker points right and the right
        // marker points left, both into the range.
        float st2 = (float) Math.sqrt(3) / 2;
        float width = st2 * height;

        leftMarker = new Path();

        leftMarker.moveTo(0.0f, 0.0f);
        leftMarker.lineTo(width, height / 2);
        leftMarker.lineTo(0.0f, height);
        leftMarker.lineTo(0.0f, 0.0f);
        leftMarker.close();

        rightMarker = new Path();

        rightMarker.moveTo(0.0f, 0.0f);
        rightMarker.lineTo(0.0f, height);
        rightMarker.lineTo(-width, height / 2);
        rightMarker.lineTo(0.0f, 0.0f);
        rightMarker.close();
    }
}
