package com.sellavo.seqvence.editors.view;

import app.observer.Listener;
import app.observer.Observable;

/**
 * The scroll position an editor grid shares with its channel column. Code 0: scroll changed; 1:
 * marked column changed; 2: a view redrew.
 */
public class PaneState extends Observable {

    private int scrollX;
    private int scrollY;

    public PaneState() {
        setTag("PaneState");
    }

    /**
     * Stores the position and tells every listener but the sender.
     */
    public void setScroll(int x, int y, Listener sender) {
        scrollX = x;
        scrollY = y;
        notifyListeners(0, null, sender);
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }
}
