/*
 * Static geometry helpers over flat float arrays holding x,y pairs or left,top,right,bottom rects,
 * plus tick and visibility calculations that convert between view pixels and column/row units
 * through a Viewport. Several helpers change their input arrays in place.
 */
package com.sellavo.seqvence.editors.view;

public class LineUtils {

    /**
     * Builds a one-row rect in column/row units: row 2, offset 8 and 4 ticks give 8,2 to 12,3.
     */
    public static void setSegment(int row, int offset, int ticks, float[] rect) {
        rect[0] = offset;
        rect[1] = row;
        rect[2] = offset + ticks;
        rect[3] = row + 1;
    }

    /**
     * Moves every edge inward by value; a negative value grows the rect.
     */
    public static void inflateRect(float value, float[] rect) {
        rect[0] += value;
        rect[1] += value;
        rect[2] -= value;
        rect[3] -= value;
    }

    /**
     * size counts floats, not points: offset 0 and size 4 shift two points.
     */
    static public void translatePoints(float[] points, int offset, int size, float dx, float dy) {
        for (int i = offset; i < offset + size; i += 2) {
            points[i + 0] += dx;
            points[i + 1] += dy;
        }
    }

    /**
     * Fills out with a bar from the bottom of rect up to a fraction of its height; when normal,
     * value runs from -1 to 1 and maps to 0 to 1. Rect y 100 to 200 with value 0 and normal set
     * gives 0.5, so the bar spans 150 to 200.
     */
    public static void setFractionalLine(float[] rect, float value, boolean normal, float[] out) {
        float fraction = normal ? (0.5f * (value + 1)) : value;
        float v = fraction * (rect[3] - rect[1]);
        out[0] = rect[0];
        out[1] = rect[3] - v;
        out[2] = rect[2];
        out[3] = rect[3];
    }

    public static class TickPoint {
        public float[] position;
        public int label;

        public TickPoint() {
            position = new float[2];
        }
    }

    /**
     * Room for 128 ticks; values holds four floats per tick for its vertical line.
     */
    public static class TickBuffer {
        public int tickCount;
        public int valueCount;
        public TickPoint[] ticks;
        public float[] values;

        public TickBuffer() {
            int maxTicks = 32 * 4;
            ticks = new TickPoint[maxTicks];
            values = new float[maxTicks * 4];
            tickCount = 0;
            for (int i = 0; i < ticks.length; i++) {
                ticks[i] = new TickPoint();
            }
        }
    }

    // Collects a tick with its vertical line for every 16th visible column.
    public static void buildTicks(Viewport viewport, float[] margins, TickBuffer out) {

        // Top and bottom are saved before margins is converted in place to column/row units, so
        // the tick lines keep pixel ends.
        out.tickCount = out.valueCount = 0;
        float mTop = margins[1], mBottom = margins[3];
        viewport.toDataCoords(margins, 0, 4);
        int startColumn = (int) margins[0];
        // The end is capped at the last column index, then pushed to the column count so the far
        // edge can get a tick.
        int endColumn = Math.min((int) margins[2] + 1, viewport.getColumn() - 1);
        if (endColumn == viewport.getColumn() - 1) {
            ++endColumn;
        }
        int index = 0;
        for (int i = startColumn; i <= endColumn; i++) {
            if ((i % 16) == 0) {
                // Labels count from 1: column 32 gives label 3.
                out.ticks[index].label = i / 16 + 1;
                out.ticks[index].position[0] = i;
                out.ticks[index].position[1] = 0.f;
                viewport.toViewCoords(out.ticks[index].position, 0, 2);
                int j = index * 4;
                out.values[j + 0] = out.ticks[index].position[0];
                out.values[j + 1] = mTop;
                out.values[j + 2] = out.ticks[index].position[0];
                out.values[j + 3] = mBottom;
                index += 1;
            }
        }
        out.tickCount = index;
        out.valueCount = index * 4;
    }

    /**
     * Converts margins in place and fills rect with a vertical pixel line at position whether or
     * not it is visible. The end of the range is capped at column count minus one, so a position
     * equal to the column count is never reported visible.
     */
    public static boolean isLineVisible(Viewport viewport, float[] margins, int position, float[] rect) {
        viewport.toDataCoords(margins, 0, 4);
        int startColumn = (int) margins[0];
        int endColumn = Math.min((int) margins[2] + 1, viewport.getColumn() - 1);
        boolean ok = startColumn <= position && position <= endColumn;
        rect[0] = rect[2] = position;
        rect[1] = margins[1];
        rect[3] = margins[3];
        viewport.toViewCoords(rect, 0, 4);
        return ok;
    }
}
