package com.sellavo.seqvence.editors.fragment_seq_simple1;

/**
 * Holds count half-open [start, end) cell ranges, stored flat. With 8 ints, at most 4 ranges fit.
 */
public class RangeBuffer {

    public int[] pairs = new int[8];
    public int count;

}
