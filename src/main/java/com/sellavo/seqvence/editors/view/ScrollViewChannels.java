/*
 * Keeps its vertical scroll in step with a shared PaneState: its own scrolls are written into the
 * state, and scroll notifications from the state move it.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.observer.Listener;
import app.observer.Observable;

/**
 * A vertical channel column that scrolls together with its editor grid through a PaneState.
 */
public class ScrollViewChannels extends ScrollView implements Listener {

    private PaneState viewSync;

    public ScrollViewChannels(Context context) {
        super(context);
    }

    public ScrollViewChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewSync(PaneState newViewSync) {
        if (viewSync != null) {
            // Detaches from the previous state so it stops following that one.
            viewSync.removeListener(this);
        }
        viewSync = newViewSync;
        viewSync.addListener(this);
        scrollTo(0, viewSync.getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A scroll that only follows the state already matches it, which stops it being echoed
        // back.
        if (viewSync != null && t != viewSync.getScrollY()) {
            // Keeps the stored horizontal position, which this column does not use.
            viewSync.setScroll(viewSync.getScrollX(), t, this);
        }
    }

    @Override
    public void onChanged(Observable sender, int changeCode, Object object) {
        if (sender == viewSync && changeCode == 0) {
            scrollTo(0, viewSync.getScrollY());
        }
    }
}
