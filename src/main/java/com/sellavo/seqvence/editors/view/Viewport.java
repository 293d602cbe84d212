/*
 * Maps between column/row units and view pixels for the editor. Horizontal scale is pixels per
 * column, taken from the bounds width less padding over the division count, and vertical scale is
 * rowHeight. offsetX and offsetY push content past a header while scrollX and scrollY move it
 * back, and toViewCoords and toDataCoords undo each other. setBounds recomputes the scale and
 * clamps both scrolls, and the held GridLevel supplies the zoom step and snap size.
 */
package com.sellavo.seqvence.editors.view;

import android.graphics.RectF;

import app.util.codec.Preconditions;

public class Viewport {

    private int column;
    private int rows;
    private int paddingX;
    private int paddingY;
    private RectF bounds;
    private int divisions;
    private float scale;
    private float margin;
    private float lineWidth;
    private float rowHeight;
    private float offsetX;
    private float offsetY;
    private float scrollX;
    private float scrollY;
    private GridLevel level;

    /**
     * scale stays -1 until setDivisions or setScale; bounds default to 1000 by 1000 pixels and
     * level stays null until setLevel.
     */
    public Viewport() {
        divisions = -1;
        scale = -1.f;
        offsetX = offsetY = 0.f;
        bounds = new RectF(0, 0, 1000, 1000);
    }

    /**
     * Width 1000, padding 40 and 16 divisions give 60 pixels per column.
     */
    private float computeScale() {
        return (bounds.width() - paddingX) / divisions;
    }

    public void setLevel(GridLevel value) {
        level = value;
    }

    public void setColumn(int v) {
        column = v;
    }

    public void setRows(int v) {
        rows = v;
    }

    public float getVisibleUnits() {
        return bounds.width() / scale;
    }

    public void setOffsetY(float v) {
        offsetY = v;
    }

    public void setScrollX(float v) {
        scrollX = v;
    }

    public void setScrollY(float v) {
        scrollY = v;
    }

    public int getContentHeight() {
        // Truncated to whole pixels.
        return (int) (rows * rowHeight);
    }

    public GridLevel getLevel() {
        return level;
    }

    public int getColumn() {
        return column;
    }

    public int getRows() {
        return rows;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * The snap size in columns: the stride of the active grid step.
     */
    public int getSnapSize() {
        // Throws NullPointerException until setLevel has been called.
        return level.getStride();
    }

    public float getScrollX() {
        return scrollX;
    }

    public float getScrollY() {
        return scrollY;
    }

    public void setDivisions(int v) {
        divisions = v;
        scale = computeScale();
    }

    public float getMargin() {
        return margin;
    }

    public void setScale(float v) {
        // Replaced by the next setDivisions, or by setBounds once divisions is positive.
        scale = v;
    }

    /**
     * Picks the grid step for a zoom bucket, 0 (zoomed in) to 3: the finest step the grid uses
     * plus the bucket.
     */
    public void setZoomLevel(int v) {
        // Changes the GridLevel in place: type 3 (minAxis 1) with bucket 2 gives stepIndex 3.
        level.stepIndex = level.minAxis + v;
    }

    public int getMaxScrollX() {
        // Content width is paddingX plus column times scale: 64 columns at 60 pixels with padding
        // 40 make 3880, so a 1000-pixel view can scroll up to 2880.
        return Math.max(0, (int) (paddingX + column * scale) - (int) bounds.width());
    }

    public int getMaxScrollY() {
        // The whole sum is truncated; content shorter than the view yields 0.
        return Math.max(0, (int) (offsetY + rows * rowHeight + paddingY - (int) bounds.height()));
    }

    public int getColumnX() {
        return (int) (column * scale);
    }

    public void setMargin(float v) {
        margin = v;
    }

    public float getScale() {
        return scale;
    }

    public void setLineWidth(float v) {
        lineWidth = v;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    /**
     * Adding the offsets makes the top-left map, after toDataCoords, to column and row 0 at zero
     * scroll instead of a negative row under the header; right and bottom are not shifted.
     */
    public void fillBounds(float[] rect) {
        rect[0] = bounds.left + offsetX;
        rect[1] = bounds.top + offsetY;
        rect[2] = bounds.right;
        rect[3] = bounds.bottom;
    }

    public void setRowHeight(float v) {
        rowHeight = v;
    }

    public void copyBounds(RectF rect) {
        rect.set(bounds);
    }

    public void getBounds(float[] rect) {
        rect[0] = bounds.left;
        rect[1] = bounds.top;
        rect[2] = bounds.right;
        rect[3] = bounds.bottom;
    }

    // Converts pairs of view coordinates into column/row units, in place.
    public void toDataCoords(float[] pos, int off, int size) {
        // A scale or rowHeight of 0 gives infinite or NaN results here.
        float sx = 1.f / scale;
        float sy = 1.f / rowHeight;
        for (int i = off; i < off + size; i += 2) {
            pos[i + 0] = sx * (pos[i + 0] + scrollX - offsetX);
            pos[i + 1] = sy * (pos[i + 1] + scrollY - offsetY);
        }
    }

    public void setPadding(int x, int y) {
        paddingX = x;
        paddingY = y;
    }

    /**
     * The scale is recomputed before clamping because the maximum scroll depends on it; while
     * divisions is still -1 the current scale is kept.
     */
    public void setBounds(float b0, float b1, float b2, float b3) {
        bounds.set(b0, b1, b2, b3);
        if (divisions > 0) {
            scale = computeScale();
        }
        scrollX = clamp(scrollX, getMaxScrollX());
        scrollY = clampOffset(scrollY, getMaxScrollY());
    }

    public static float clampOffset(float v, float max) {
        // Pins v to 0 through max; a negative max yields 0.
        return Math.max(0.0f, Math.min(max, v));
    }

    public static float clamp(float v, float max) {
        return Math.max(0.0f, Math.min(max, v));
    }

    // Converts pairs of column/row units into view coordinates, in place.
    public void toViewCoords(float[] pos, int off, int size) {
        // With scale 60, rowHeight 50, offsetX 0, offsetY 40, scrollX 120 and scrollY 0, cell (3,
        // 2) lands at (60, 140).
        float sx = scale;
        float sy = rowHeight;
        for (int i = off; i < off + size; i += 2) {
            pos[i + 0] = sx * pos[i + 0] + offsetX - scrollX;
            pos[i + 1] = sy * pos[i + 1] + offsetY - scrollY;
        }
    }

    // Fills out with the first/last visible column and row; the last row is clamped to the row count.
    public void getVisibleRange(float[] rect, int[] out) {
        // rect is converted in place. Casting truncates toward zero and only the last row is
        // clamped: the data rect 2.5,0 to 18.7,19.2 with 10 rows gives 2, 0, 19, 9.
        toDataCoords(rect, 0, 4);
        out[0] = (int) rect[0];
        out[1] = (int) rect[1];
        out[2] = (int) rect[2] + 1;
        out[3] = Math.min((int) rect[3] + 1, getRows() - 1);
    }

}
