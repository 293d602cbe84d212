/*
 * Column-indexed label strings read by BaseRenderer; selectedIndex starts at -1.
 */
package com.sellavo.seqvence.editors.view;

import android.util.SparseArray;

public class TextCache {

    public SparseArray<String> labels;
    public int selectedIndex;

    public TextCache() {
        labels = new SparseArray<>(20);
        selectedIndex = -1;
    }

}
