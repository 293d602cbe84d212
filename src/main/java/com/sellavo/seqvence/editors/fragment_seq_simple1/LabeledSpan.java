/*
 * A labelled run of grid cells: the start cell index, the length in cells, a lane choosing a
 * track, and label text.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

public class LabeledSpan {

    public int lane;
    public int start;
    public int length;
    public String label;

    public LabeledSpan(int start, int length, int lane, String label) {
        this.start = start;
        this.length = length;
        this.lane = lane;
        this.label = label;
    }
}
