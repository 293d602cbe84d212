/*
 * Draws one frame of the sequencer editor onto an Android Canvas by visiting timeline track items
 * and layering grid, row shading, cursor, handles and a header band around them. Only draw assigns
 * canvas, so fillRect, fillDefaultRect, drawLabel and drawEdgeMarker work only while items are
 * being visited inside it. All geometry comes from the ViewSequencerState given to setState, which
 * must be set before drawing; positions are built in column/row units and turned into pixels by
 * its Viewport. Unselected items are drawn first, under the grid, and selected ones after it.
 * Subclasses draw items by overriding the visit methods and may add a last layer in
 * drawForeground.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sellavo.seqvence.R;

import app.timeline.model.FloatItem;
import app.timeline.model.OffsetItem;
import app.timeline.model.StringItem;
import app.timeline.model.TrackItem;
import app.timeline.model.TrackItemVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRenderer implements TrackItemVisitor {


    protected Context context;
    protected Paint fillPaint;
    protected Paint strokePaint;
    protected Paint textPaint;
    /**
     * Colours are read once from resources in the constructor; highlightColor uses the same
     * resource as whiteColor.
     */
    protected int primaryColor;
    protected int gridColor;
    protected int whiteColor;
    protected int secondaryColor1;
    protected int secondaryColor2;
    protected int secondaryColor3;
    protected int highlightColor;

    /**
     * Size in pixels of the onedp dimension; it scales lengths such as the label offsets, the
     * header stroke start and the row-line stroke.
     */
    protected final float pixelUnit;

    protected float textSize;

    /**
     * Set by draw: false while unselected items are visited and true while selected ones are;
     * ItemRenderer passes it to transformRect and uses it to add the overlay.
     */
    protected boolean foreground = false;

    /**
     * Indexed by grid level.
     */
    protected final float[] lineWidths = {0.5f, 0.5f, 1.f, 2.f, 3.f, 4.f};

    /**
     * Scratch for one rectangle or the view bounds; several helpers overwrite it, so no value
     * survives from one helper call to the next.
     */
    protected float[] scratchCoords = new float[32];

    /**
     * Receives the x0,y0,x1,y1 of a vertical pixel line from LineUtils.isLineVisible.
     */
    protected float[] scratchLines = new float[32];

    protected RectF tmpRect = new RectF();

    protected RectF viewRect = new RectF();

    protected Rect clipRect = new Rect();

    /**
     * First column, first row, last column, last row of the visible cells, filled by buildGrid.
     */
    protected int[] visibleRange = new int[4];

    protected List<TrackItem> allItems = new ArrayList<>(64);

    /**
     * visibleItems receives the selected items and hiddenItems all others; both lists are refilled
     * on every draw.
     */
    protected List<TrackItem> visibleItems = new ArrayList<>(32);

    protected List<TrackItem> hiddenItems = new ArrayList<>(32);

    protected Canvas canvas;

    /**
     * Label text keyed by column index; drawGridLabels skips columns without an entry.
     */
    protected TextCache labelCache = new TextCache();

    /**
     * One buffer per grid level 0 to 5, filled in view coordinates by buildGrid.
     */
    protected LineBuffer[] majorGridLines = new LineBuffer[6];

    /**
     * Copies of the major lines reshaped into header strokes by copyGridLines.
     */
    protected LineBuffer[] minorGridLines = new LineBuffer[6];

    /**
     * Horizontal row lines spanning the visible columns.
     */
    protected LineBuffer axisLines;

    protected ViewSequencerState state;

    protected Paint labelPaint;

    /**
     * Turns a segment into a pixel rectangle in rect. Arguments reach setSegment in order, so
     * startTick is the row, endTick the first column and offset the length in columns: (2, 8, 4)
     * gives the data rect 8,2 to 12,3. For a foreground item, drag mode 1 moves both corners by
     * the drag delta and mode 2 moves only the right edge; the delta is added before conversion,
     * so it is in column/row units. Last, every edge moves inward by the geometry margin.
     */
    protected void transformRect(int startTick, int endTick, int offset, boolean foreground, float[] rect) {

        LineUtils.setSegment(startTick, endTick, offset, rect);

        if (foreground && state.dragOffsetDisplayType == 1) {
            LineUtils.translatePoints(rect, 0, 4, state.dragState.getDx(), state.dragState.getDy());
        } else if (foreground && state.dragOffsetDisplayType == 2) {
            rect[2] += state.dragState.getDx();
        }
        state.geometry.toViewCoords(rect, 0, 4);
        LineUtils.inflateRect(state.geometry.getMargin(), rect);
    }

    public BaseRenderer(Context context) {

        // Six matches the length of lineWidths and the six levels GridBuilder fills.
        int size = 6;

        majorGridLines = new LineBuffer[size];
        minorGridLines = new LineBuffer[size];

        for (int i = 0; i < size; i++) {
            majorGridLines[i] = new LineBuffer();
            minorGridLines[i] = new LineBuffer();
        }

        axisLines = new LineBuffer();


        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        primaryColor = this.context.getResources().getColor(R.color.colorPrimary1);
        gridColor = this.context.getResources().getColor(R.color.colorGrid);
        whiteColor = this.context.getResources().getColor(R.color.colorWhite);
        secondaryColor1 = this.context.getResources().getColor(R.color.colorSecondary1);
        secondaryColor2 = this.context.getResources().getColor(R.color.colorSecondary2);
        secondaryColor3 = this.context.getResources().getColor(R.color.colorSecondary3);
        highlightColor = this.context.getResources().getColor(R.color.colorWhite);

        pixelUnit = context.getResources().getDimensionPixelSize(R.dimen.onedp);

        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_12);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(gridColor);

    }

    /**
     * Must be called before draw or any helper; every drawing method reads state without a null
     * check.
     */
    public void setState(ViewSequencerState state) {
        this.state = state;
    }

    /**
     * Acts only while modifier bit value 2 is set, and only on rects wider than two row heights,
     * filling a strip one row height wide at the right edge: with rowHeight 20, a 50-pixel rect
     * gets a strip from right minus 20 to right, a 40-pixel one gets none.
     */
    public void drawEdgeMarker(float[] points, int color) {
        if ((state.dragState.getModifiers() & 2) != 0) {
            if ((points[2] - points[0]) > state.geometry.getRowHeight() * 2.f) {
                fillPaint.setColor(color);
                canvas.drawRect(points[2] - state.geometry.getRowHeight(), points[1], points[2], points[3], fillPaint);
            }
        }
    }

    /**
     * Draws the cached label of each major line in levels startLevel to endLevel inclusive, 2
     * units right of the line and 4 units above offsetY; the line's column index, kept in indices,
     * is the cache key. The lines must already be in view coordinates.
     */
    protected void drawGridLabels(Canvas canvas, int startLevel, int endLevel) {

        float dx = 2.f * pixelUnit, dy = 4.f * pixelUnit;
        for (int i = startLevel; i <= endLevel; i++) {
            LineBuffer lines = majorGridLines[i];
            int count = lines.count / 4;
            for (int j = 0; j < count; j += 1) {
                float x = lines.points[j * 4] + dx;
                float y = state.geometry.getOffsetY() - dy;
                int label = lines.indices[j];
                String text = labelCache.labels.get(label);
                if (text != null) {
                    canvas.drawText(text, x, y, labelPaint);
                }
            }
        }
    }

    /**
     * Runs last in draw, after the header band, so whatever a subclass draws here lands on top;
     * empty here.
     */
    protected void drawForeground(Canvas canvas) {

    }

    /**
     * Expects selectionRect in column/row units and applies the same drag offset as transformRect
     * whatever the value of foreground, then outlines it and puts handles of radius six line
     * widths on the top-left and bottom-right corners.
     */
    protected void drawSelectionHandles(Canvas canvas, Rect selectionRect) {
        scratchCoords[0] = selectionRect.left;
        scratchCoords[1] = selectionRect.top;
        scratchCoords[2] = selectionRect.right;
        scratchCoords[3] = selectionRect.bottom;

        if (state.dragOffsetDisplayType == 1) {
            LineUtils.translatePoints(scratchCoords, 0, 4,
                    state.dragState.getDx(), state.dragState.getDy());
        } else if (state.dragOffsetDisplayType == 2) {
            scratchCoords[2] += state.dragState.getDx();
        }

        state.geometry.toViewCoords(scratchCoords, 0, 4);
        strokePaint.setStrokeWidth(state.geometry.getLineWidth());
        strokePaint.setColor(highlightColor);
        canvas.drawRect(scratchCoords[0], scratchCoords[1], scratchCoords[2], scratchCoords[3], strokePaint);

        fillPaint.setColor(highlightColor);
        canvas.drawCircle(scratchCoords[0], scratchCoords[1], 6.f * state.geometry.getLineWidth(), fillPaint);
        canvas.drawCircle(scratchCoords[2], scratchCoords[3], 6.f * state.geometry.getLineWidth(), fillPaint);
    }

    /**
     * Only valid during draw, the one time canvas is non-null.
     */
    public void fillRect(float[] rect, int color) {
        fillPaint.setColor(color);
        canvas.drawRect(rect[0], rect[1], rect[2], rect[3], fillPaint);
    }

    /**
     * Centres text vertically on the rect: ascent is negative, so subtracting half of descent plus
     * ascent moves the baseline below the middle. With y from 100 to 140 (middle 120), ascent -10
     * and descent 3, the baseline lands at 123.5. The x position is margin itself, not an offset
     * from rect[0].
     */
    public void drawLabel(float[] rect, float margin, String text, float fontSize, int color, Paint.Align align) {
        float offset = 0.5f * (rect[1] + rect[3]);
        textPaint.setTextAlign(align);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(color);
        float height = 0.5f * (textPaint.descent() + textPaint.ascent());
        canvas.drawText(text, margin, offset - height, textPaint);
    }

    /**
     * Overlay for a selected item: in active mode 1 half-transparent white while the drag state is
     * enabled and half-transparent black otherwise; in every other mode a more opaque white with
     * alpha 0xA0.
     */
    public void fillDefaultRect(float[] rect) {

        int color = (state.touchInfo.getActiveMode() == 1) ?
                (state.dragState.isEnabled() ? 0x80FFFFFF : 0x80000000) : 0xA0FFFFFF;
        fillPaint.setColor(color);
        canvas.drawRect(rect[0], rect[1], rect[2], rect[3], fillPaint);
    }

    /**
     * Finds the visible cell range from the view bounds, with the left and top shifted past the
     * content offsets, then fills axisLines with row lines and majorGridLines with column lines.
     */
    protected void buildGrid(LineBuffer[] gridLines) {
        state.geometry.fillBounds(scratchCoords);
        state.geometry.getVisibleRange(scratchCoords, visibleRange);
        GridBuilder.buildGridLines(state.geometry, visibleRange, axisLines);
        GridBuilder.buildGridLevels(state.geometry, visibleRange, majorGridLines);
    }

    // Copies the level lines as short strokes running from the top of the header to the content offset.
    protected void copyGridLines(LineBuffer[] majorLines, LineBuffer[] minorLines) {

        // x0 serves as the y where each header stroke starts and y0 as the y where it ends.
        float x0 = 12.f * pixelUnit, y0 = state.geometry.getOffsetY();

        for (int i = 0, size = 6; i < size; i += 1) {
            // indices holds one entry per line, hence count / 4 entries are copied, while points
            // keeps count floats; the x values carry over unchanged because the major lines are
            // already in view coordinates.
            minorLines[i].count = majorLines[i].count;

            System.arraycopy(majorLines[i].indices, 0,
                    minorLines[i].indices, 0, majorLines[i].count / 4);

            for (int j = 0; j < minorLines[i].count; j += 4) {
                minorLines[i].points[j] = majorLines[i].points[j];
                minorLines[i].points[j + 1] = x0;
                minorLines[i].points[j + 2] = majorLines[i].points[j + 2];
                minorLines[i].points[j + 3] = y0;
            }
        }
    }

    /**
     * Row lines use half a pixel unit; column levels are drawn only from the active stepIndex up
     * to level 5, so a larger stepIndex hides the finer levels. Level widths come straight from
     * lineWidths in pixels, thicker for coarser levels.
     */
    protected void drawGridLines(Canvas canvas) {
        strokePaint.setColor(gridColor);
        strokePaint.setStrokeWidth(pixelUnit * lineWidths[0]);
        canvas.drawLines(axisLines.points, 0, axisLines.count, strokePaint);

        int startLevel = state.geometry.getLevel().stepIndex,
                endLevel = 6;
        strokePaint.setColor(Color.BLACK);
        for (int i = startLevel; i < endLevel; i += 1) {
            strokePaint.setStrokeWidth(lineWidths[i]);
            canvas.drawLines(majorGridLines[i].points, 0, majorGridLines[i].count, strokePaint);
        }
    }

    /**
     * Shades each row listed in stepToolState.indices across all columns, clipped to the view
     * bounds; a row wholly outside is skipped because RectF.intersect returns false and leaves
     * tmpRect unchanged.
     */
    protected void drawRowHighlights(Canvas canvas) {
        int[] selected = state.stepToolState.indices;
        if (selected != null) {
            strokePaint.setStrokeWidth(state.geometry.getLineWidth());
            strokePaint.setColor(highlightColor);

            for (int i = 0; i < selected.length; i += 1) {
                scratchCoords[0] = 0;
                scratchCoords[1] = selected[i];
                scratchCoords[2] = state.geometry.getColumn();
                scratchCoords[3] = selected[i] + 1;

                state.geometry.toViewCoords(scratchCoords, 0, 4);
                tmpRect.set(scratchCoords[0], scratchCoords[1], scratchCoords[2], scratchCoords[3]);

                state.geometry.copyBounds(viewRect);
                if (tmpRect.intersect(viewRect)) {
                    int color = secondaryColor3;
                    // Keeps secondaryColor3's RGB and sets alpha 0x40, so 0xFF336699 becomes
                    // 0x40336699.
                    fillPaint.setColor(0x40000000 | (color & 0xffffff));
                    canvas.drawRect(tmpRect, fillPaint);
                }
            }
        }
    }

    /**
     * Draws a white line two line widths wide over the full view height at state.markedColumn,
     * only when that column is in the visible range; scratchLines is filled either way, so the
     * column-0 shift below always runs.
     */
    protected void drawHighlight(Canvas canvas) {

        state.geometry.getBounds(scratchCoords);
        boolean ok = LineUtils.isLineVisible(state.geometry, scratchCoords, state.markedColumn, scratchLines);

        // At column 0 the line is moved 1.5 line widths to the right.
        if (state.markedColumn == 0) {
            scratchLines[0] += 1.5 * state.geometry.getLineWidth();
            scratchLines[2] += 1.5 * state.geometry.getLineWidth();
        }
        if (ok) {
            strokePaint.setStrokeWidth(state.geometry.getLineWidth() * 2.f);
            strokePaint.setColor(whiteColor);
            canvas.drawLines(scratchLines, 0, 4, strokePaint);
        }
    }

    /**
     * Same visibility test for the touch step, drawn one line width wide.
     */
    protected void drawCursorLine(Canvas canvas) {
        state.geometry.getBounds(scratchCoords);
        int pos = state.touchInfo.getStep();
        boolean ok = LineUtils.isLineVisible(state.geometry, scratchCoords,
                pos, scratchLines);
        if (ok) {
            strokePaint.setStrokeWidth(1.f * state.geometry.getLineWidth());
            strokePaint.setColor(Color.WHITE);
            canvas.drawLines(scratchLines, 0, 4, strokePaint);
        }
    }

    /**
     * Fills the header band from the bounds top down to offsetY; it runs after items, grid, cursor
     * and handles, so it covers whatever they drew inside that band.
     */
    protected void drawBackground(Canvas canvas) {
        state.geometry.copyBounds(tmpRect);
        tmpRect.bottom = state.geometry.getOffsetY();
        fillPaint.setColor(primaryColor);
        canvas.drawRect(tmpRect, fillPaint);
    }

    /**
     * The order of calls sets the layering: unselected items, then grid and row shading over them,
     * then selected items, cursor, selection handles, the marked-column line, the header band and
     * last the subclass foreground.
     */
    void draw(Canvas canvas) {
        this.canvas = canvas;
        allItems.clear();
        state.cellContainer.collectItems(allItems);
        visibleItems.clear();
        hiddenItems.clear();
        for (int i = 0; i < allItems.size(); i += 1) {
            TrackItem item = allItems.get(i);
            if (state.touchInfo.getSelectedNotes().contains(item)) {
                visibleItems.add(item);
            } else {
                hiddenItems.add(item);
            }
        }

        // Must be false here so transformRect leaves the drag offset off unselected items.
        foreground = false;
        for (int i = 0; i < hiddenItems.size(); i += 1) {
            hiddenItems.get(i).accept(this);
        }

        // The grid is rebuilt every frame from the current scroll and zoom before it is drawn.
        buildGrid(majorGridLines);
        copyGridLines(majorGridLines, minorGridLines);

        drawGridLines(canvas);
        drawRowHighlights(canvas);

        foreground = true;
        for (int i = 0; i < visibleItems.size(); i += 1) {
            visibleItems.get(i).accept(this);
        }


        if (state.cursorVisible) {
            drawCursorLine(canvas);
        }

        if (state.touchInfo.getVisibleRect() != null) {
            drawSelectionHandles(canvas, state.touchInfo.getVisibleRect());
        }

        drawHighlight(canvas);
        drawBackground(canvas);

        drawForeground(canvas);

        // Clearing the field keeps helper calls made outside draw from reaching a canvas from an
        // earlier frame.
        this.canvas = null;
    }

    /**
     * These visits draw nothing; a renderer draws only the item kinds whose visit method its
     * subclass overrides.
     */
    @Override
    public void visitFloatItem(FloatItem floatItem) {
    }

    @Override
    public void visitStringItem(StringItem stringItem) {

    }

    @Override
    public void visitOffsetItem(OffsetItem offsetItem) {

    }
}
