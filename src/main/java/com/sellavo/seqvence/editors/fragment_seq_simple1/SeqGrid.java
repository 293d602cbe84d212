/*
 * Maps the cell indices of a rows-by-cols grid to rows and columns in row-major order, and splits
 * spans into pieces that each stay within one row. It also holds the spans, the highlight bounds,
 * the enabled flag and the selected cell that both views read when drawing. covers writes into one
 * RangeBuffer owned by the grid, so each call overwrites the previous result.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import java.util.ArrayList;
import java.util.List;

public class SeqGrid {

    public final int rows;
    public final int cols;
    private int[] indexBuf = new int[16];
    RangeBuffer rangeBuf = new RangeBuffer();

    public List<LabeledSpan> items = new ArrayList<>();
    public int highlightStart = 0;
    public int highlightEnd = 0;
    public boolean enabled = false;
    public int selected;

    public SeqGrid(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    /**
     * Row-major: with cols 4, row 1 col 2 gives 6, and rowOf(6) is 1 and colOf(6) is 2.
     */
    public int indexOf(int row, int col) {
        return row*cols + col;
    }

    public int rowOf(int index) {
        return index/cols;
    }

    public int colOf(int index) {
        return index%cols;
    }

    public int size() {return rows*cols;}

    /**
     * Splits [start, start+length) at each multiple of cols. With cols 4, start 2 and length 4,
     * the boundaries are 2, 4, 6, giving [2,4) and [4,6). Length 0 gives count 0. A span crossing
     * more than 15 rows overruns indexBuf.
     */
    public void fillRanges(int start, int length, RangeBuffer buffer) {
        int n = 1;

        indexBuf[0] =  start;

        for (int i = start + 1; i <= start+length; i++) {
            if (i % cols == 0) {
                indexBuf[n++] = i;
            } else if (i == (start+length) ) {
                indexBuf[n++] = i;
            }
        }

        buffer.count = 0;

        for (int j = 0; j < n - 1; j++) {
            buffer.pairs[j*2] = indexBuf[j];
            buffer.pairs[j*2+1] = indexBuf[j+1];
            buffer.count++;
        }
    }

    /**
     * True when i lies in any piece of the span, which comes to start <= i < start+length.
     */
    public boolean covers(LabeledSpan tag,int i) {
        fillRanges(tag.start,tag.length,rangeBuf);

        for (int j = 0; j < rangeBuf.count; j++) {
            if (rangeBuf.pairs[j*2] <= i && i < rangeBuf.pairs[j*2 + 1])
                return  true;
        }

        return false;
    }
}
