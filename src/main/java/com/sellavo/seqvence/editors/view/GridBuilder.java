/*
 * Turns a visible cell range into grid line segments: buildGridLines makes one horizontal line per
 * visible row, and buildGridLevels sorts vertical column lines into six levels by the coarsest
 * grid step that divides the column. Both build in column/row units and convert to view pixels at
 * the end, and both treat a range ending at the last column or row as reaching the far edge.
 */
package com.sellavo.seqvence.editors.view;

public class GridBuilder {

    /**
     * Scratch step table shared by all calls and rebuilt on each buildGridLevels call.
     */
    private static int[] gridSteps = new int[6];

    public static void buildGridLines(Viewport state, int[] cellRange, LineBuffer out) {

        int startColumn = cellRange[0];
        int startRow = cellRange[1];
        int endColumn = cellRange[2];
        int endRow = cellRange[3];
        // Reaching the last index pushes the end one further so the closing edge gets a line: with
        // 16 columns, an end of 15 becomes 16.
        if (endColumn == state.getColumn() - 1) {
            ++endColumn;
        }
        if (endRow == state.getRows() - 1) {
            ++endRow;
        }
        int count = 0;
        // Each row line takes four floats, so more than 32 rows would run past the 128-float
        // buffer.
        for (int j = startRow; j <= endRow; j++) {
            out.points[count++] = startColumn;
            out.points[count++] = j;
            out.points[count++] = endColumn;
            out.points[count++] = j;
        }
        out.count = count;
        state.toViewCoords(out.points, 0, out.count);
    }

    // Sorts each visible column line into the coarsest of the six grid levels whose step divides it.
    public static void buildGridLevels(Viewport state, int[] cellRange, LineBuffer[] out) {
        int startColumn = cellRange[0];
        int startRow = cellRange[1];
        int endColumn = cellRange[2];
        int endRow = cellRange[3];
        if (endColumn == state.getColumn() - 1) {
            ++endColumn;
        }
        if (endRow == state.getRows() - 1) {
            ++endRow;
        }
        GridLevel level = state.getLevel();
        int index = level.stepIndex;
        int offset = level.minAxis;

        for (int j = 0; j < 6; j++) {
            out[j].count = 0;
        }

        // Steps start at index minAxis in strides; levels past the array grow from the last stride
        // by 4, 8 and so on, so 4 strides with minAxis 0 give s0, s1, s2, s3, s3×4, s3×8.
        for (int j = 0, arg = 4; j < 6; j++) {
            int power = offset + j;
            if (power < level.strides.length) {
                gridSteps[j] = level.strides[power];
            } else {
                gridSteps[j] = level.strides[level.strides.length - 1] * arg;
                arg *= 2;
            }
        }

        for (int i = startColumn; i <= endColumn; i++) {
            int gridIndex;
            // Searched from the coarsest level down, so column 0 lands in level 5. With steps
            // 1,2,8,32,128,512, column 64 goes to level 3 and column 3 to level 0; if no step
            // divides the column, as for odd columns when level 0's step is 2, gridIndex ends at
            // -1 and the column is skipped.
            for (gridIndex = 5; gridIndex >= 0; gridIndex--) {
                if ((i % gridSteps[gridIndex]) == 0) {
                    break;
                }
            }
            // Levels finer than the active stepIndex are left out: with stepIndex 1 and minAxis 0,
            // level 0 lines are dropped.
            if (gridIndex >= 0 && index <= (offset + gridIndex)) {
                LineBuffer line = out[gridIndex];
                line.indices[line.count / 4] = i;
                line.points[line.count++] = i;
                line.points[line.count++] = startRow;
                line.points[line.count++] = i;
                line.points[line.count++] = endRow;
            }
        }

        for (int j = 0; j < 6; j++) {
            state.toViewCoords(out[j].points, 0, out[j].count);
        }
    }
}
