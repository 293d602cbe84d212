/*
 * Gesture controller whose default mode ignores pinches and which can animate the view a page at a
 * time. create wires the view, viewport and listener, derives a page size for each of the two zoom
 * levels and only then builds the modes.
 */
package app.seq.touch;

import android.content.Context;

import com.sellavo.seqvence.editors.view.ViewSequencer;
import com.sellavo.seqvence.editors.view.Viewport;

import app.util.codec.Preconditions;

public class PagedGestureController extends BaseGestureController {

    final int[] pageSize = new int[2];

    public static PagedGestureController create(Context context, ViewSequencer sequencer,
                                                Viewport viewport, ControllerListener listener, int pageSizeInSteps) {
        PagedGestureController gc = new PagedGestureController(context);
        gc.attachSequencer(sequencer);
        gc.setViewport(viewport);
        gc.setListener(listener);

        // Stride ratio between the levels: strides 1 and 4 with 64 steps per page give pageSize
        // {16, 64}.
        int factor = gc.viewport.getLevel().strides[1] / gc.viewport.getLevel().strides[0];
        gc.pageSize[0] = pageSizeInSteps / factor;
        gc.pageSize[1] = pageSizeInSteps;
        gc.initModes();
        return gc;
    }

    private PagedGestureController(Context context) {
        super(context);
    }

    //key > 0 scrolls to the next page, otherwise to the previous one
    public void scrollToPage(int key) {
        point[0] = point[1] = 0;
        viewport.toDataCoords(point,0, 2);

        int level = viewport.getLevel().stepIndex;
        Preconditions.check(level <= 1);
        int pageSize = this.pageSize[level];
        // A remainder means a partly filled last page, so the page count is rounded up before
        // subtracting one for the last index.
        int pages = viewport.getColumn() % pageSize;
        int pageIndex = viewport.getColumn() / pageSize;
        if (pages > 0) {
            ++pageIndex;
        }

        pageIndex = pageIndex - 1;
        int stepOffset = (int) point[0];
        int cursorIndex = pageSize*(stepOffset/ pageSize);
        cursorIndex += (key > 0)? pageSize : -pageSize;
        pageIndex = Math.max(0, Math.min(pageIndex, cursorIndex/pageSize));

        int scrollX = (int) viewport.getScrollX();
        int scrollY = (int) viewport.getScrollY();

        int left = (int) (pageIndex * pageSize * viewport.getScale());
        left = Math.min(left, viewport.getMaxScrollX());

        int dx = left - scrollX;
        sequencer.getScroller().forceFinished(true);
        sequencer.getScroller().startScroll(scrollX, scrollY, dx, 0, 1000);
    }

    protected void initModes() {
        // ScrollMode switches to indices 1 and 2 by number, so the order here is fixed.
        modes = new GestureMode[4];
        modes[0] = new ScrollMode(this, false);
        modes[1] = new SelectMode(this);
        modes[2] = new ScrollZoomHandler(this);
        modes[3] = new TapMode(this);
        switchMode(0, null);
    }
}
