package com.sellavo.seqvence.editors.browser;

/**
 * Mutable result of BrowserView.describeItem: location kind, whether a loadable entry is selected,
 * its path, and a label; reset sets kind to -1 and clears the strings.
 */
public class ItemState {

    public int kind;
    public boolean selected;
    public String path;
    public String label;

    public ItemState() {
        reset();
    }

    public void reset(){
        kind = -1;
        selected = false;
        path = "";
        label = "";
    }
}
