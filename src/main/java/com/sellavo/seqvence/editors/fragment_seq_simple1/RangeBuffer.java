package com.sellavo.seqvence.editors.fragment_seq_simple1;

/**
 * Holds count half-open [start, end) cell ranges, stored flat: as many as SeqGrid's 16 range
 * boundaries give (a 16-bar block on the 4-column grid wraps over five rows).
 */
public class RangeBuffer {

    public int[] pairs = new int[32];
    public int count;

}
