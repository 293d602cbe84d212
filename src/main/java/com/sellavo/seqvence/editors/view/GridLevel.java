/*
 * Holds the column-count strides of one grid type derived from a time signature, plus the current
 * step index, which Viewport changes on zoom and reads for the snap size.
 */
package com.sellavo.seqvence.editors.view;

import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;

public class GridLevel {

    /**
     * Integer division truncates: 100 ticks per beat over 12 columns gives 8.
     */
    public final int ticksPerColumn;
    public final int axis;
    public final int minAxis;
    /**
     * Cumulative column counts per step; in each type one entry spans a beat, as ticksPerColumn
     * shows, and the next multiplies it by the numerator.
     */
    public final int strides[];
    public final int dimensionCount;
    /**
     * The one mutable field; getStride indexes strides with it, so it must stay below
     * strides.length.
     */
    public int stepIndex;

    // Builds the grid step sizes for the given grid type (1, 2 or 3).
    public GridLevel(TimeSignature timeSignature, int dimensionCount) {
        this.dimensionCount = dimensionCount;
        if (dimensionCount == 3) {
            strides = new int[6];
            axis = 3;
            stepIndex = axis - 1;
            minAxis = 1;
            // Type 3 with subdivision 4, numerator 4 and 480 ticks per beat gives strides
            // 1,2,4,16,64,256 and 30 ticks per column.
            strides[0] = 1;
            strides[1] = 2;
            strides[2] = 2 * strides[1];
            strides[3] = strides[2] * timeSignature.subdivision;
            strides[4] = strides[3] * timeSignature.numerator;
            strides[5] = strides[4] * 4;
            ticksPerColumn = timeSignature.ticksPerBeat / strides[3];
        } else if (dimensionCount == 2) {
            strides = new int[5];
            axis = 2;
            stepIndex = axis - 1;
            minAxis = 0;
            strides[0] = 1;
            strides[1] = 2;
            strides[2] = strides[1] * timeSignature.subdivision;
            strides[3] = strides[2] * timeSignature.numerator;
            strides[4] = strides[3] * 4;
            ticksPerColumn = timeSignature.ticksPerBeat / strides[2];
        } else if (dimensionCount == 1) {
            strides = new int[4];
            axis = 0;
            stepIndex = axis + 1;
            minAxis = 0;
            strides[0] = 1;
            strides[1] = strides[0] * timeSignature.numerator;
            strides[2] = strides[1] * 4;
            strides[3] = strides[2] * 4;
            ticksPerColumn = timeSignature.ticksPerBeat;
        } else {
            // The assignments below give every final field a value on this path too, which Java
            // requires for the constructor to compile.
            Preconditions.checkArgument(false);
            ticksPerColumn = -1;
            axis = stepIndex = minAxis = -1;
            strides = null;
        }
    }

    public int getStride() {
        return strides[stepIndex];
    }
}
