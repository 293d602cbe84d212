/*
 * Fixed room for 32 lines; count counts floats, four per line, while indices holds one int per
 * line.
 */
package com.sellavo.seqvence.editors.view;

public class LineBuffer {

    public int count;
    public float[] points = new float[32 * 4];
    public int[] indices = new int[32];

    public LineBuffer() {
        count = 0;
    }
}
