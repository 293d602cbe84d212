/*
 * Scrollable sequencer canvas. It keeps its drawing data in one ViewSequencerState and hands that
 * state to a pluggable renderer that does the painting. The scroll position lives in the state's
 * Viewport. An OverScroller stepped in computeScroll animates it, and each step is pushed to a
 * shared PaneState so other panes follow. The PaneState sends outside scroll changes back through
 * onChanged, and every redraw request is announced to it. setGeometryContext and setViewSync must
 * be called before scrolling, scroll-bar queries or marking a column, because those paths use
 * both.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.OverScroller;

import com.sellavo.seqvence.R;
import app.observer.Listener;
import app.observer.Observable;
import app.timeline.model.TrackModel;
import app.sequence.tool.DragState;
import app.sequence.tool.ToolState;
import app.seq.touch.TouchInfo;

public class ViewSequencer extends View implements Listener {

    private PaneState viewSync;
    private OverScroller scroller;
    private ViewSizeListener sizeListener;
    private ScrollAnimationListener scrollListener;
    private BaseRenderer viewPainter;
    /**
     * This one object is shared by reference with the renderer, so the setters below change what
     * it sees on its next draw.
     */
    private ViewSequencerState state = new ViewSequencerState();

    public ViewSequencer(Context context) {
        super(context);
        init(context);
    }

    /**
     * These scrollX and scrollY fields are separate from the Viewport offsets that
     * setScrollPosition moves.
     */
    public void updateState(boolean active, int newScrollX, int newScrollY) {
        state.active = active;
        state.scrollX = newScrollX;
        state.scrollY = newScrollY;
        postInvalidateOnAnimation();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        // The scroll-bar metrics come from the Viewport: the offset is its scroll position, the
        // range its content size, and the extent the view size.
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return (int) state.geometry.getScrollX();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return state.geometry.getColumnX();
    }

    @Override
    public void computeScroll() {
        // The framework calls this on each draw pass. While the scroller runs, each frame moves
        // the viewport, notifies the listener and requests another frame, which keeps the
        // animation going. After the scroller stops, each later pass reports onScrollFinished
        // again.
        if (scroller.computeScrollOffset()) {
            setScrollPosition(scroller.getCurrX(), scroller.getCurrY());
            scrollListener.onScrollStep();
            postInvalidateOnAnimation();
        } else if (scrollListener != null) {
            scrollListener.onScrollFinished();
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int) state.geometry.getScrollY();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return state.geometry.getContentHeight();
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    @Override
    protected int getHorizontalScrollbarHeight() {
        return super.getHorizontalScrollbarHeight();
    }

    public OverScroller getScroller() {
        return scroller;
    }

    @Override
    public int getVerticalScrollbarWidth() {
        return super.getVerticalScrollbarWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPainter != null) {
            // The renderer already holds the state from setViewPainter, so only the canvas is
            // passed.
            viewPainter.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onViewSizeChanged(w, h);
        }
    }

    @Override
    public void postInvalidateOnAnimation() {
        // Every redraw request, including those made from onChanged, sends change code 2 to the
        // pane state with this view as sender.
        super.postInvalidateOnAnimation();
        if (viewSync != null) {
            // change code 2: view redrawn
            viewSync.notifyListeners(2, null,this);
        }
    }

    public void setCellContainer(TrackModel cellContainer) {
        state.cellContainer = cellContainer;
    }

    public void setCursorVisible(boolean cursorVisible) {
        state.cursorVisible = cursorVisible;
    }

    public void setDragOffsetDisplayType(int displayType) {
        state.dragOffsetDisplayType = displayType;
    }

    public void setGeometryContext(Viewport geometryContext) {
        state.geometry = geometryContext;
    }

    public void setHighlightedRow(int highlightedRow) {
        state.highlightedRow = highlightedRow;
        postInvalidateOnAnimation();
    }

    public void setTouchInfo(TouchInfo touchInfo) {
        state.touchInfo = touchInfo;
    }

    public void setDragState(DragState dragState) {
        state.dragState = dragState;
    }

    public void setStepToolState(ToolState stepToolState) {
        state.stepToolState = stepToolState;
    }

    public void setLoopVisible(boolean loopVisible) {
        state.loopVisible = loopVisible;
    }

    public void setMarkedColumn(int markedLine) {
        state.markedColumn = markedLine;
        // change code 1: marked column changed
        viewSync.notifyListeners(1, null, this);
        postInvalidateOnAnimation();
    }

    public void setOnScrollAnimationListener(ScrollAnimationListener newScrollListener) {
        scrollListener = newScrollListener;
    }

    public void setOnViewSizeChangeListener(ViewSizeListener newSizeListener) {
        sizeListener = newSizeListener;
    }

    public void setViewPainter(BaseRenderer newViewPainter) {
        viewPainter = newViewPainter;
        viewPainter.setState(state);
    }

    public void setViewSync(PaneState newViewSync) {
        viewSync = newViewSync;
        viewSync.addListener(this);
    }

    public ViewSequencer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources resources = getResources();
        setBackgroundColor(resources.getColor(R.color.colorPrimary3));
        scroller = new OverScroller(context);
    }

    public ViewSequencer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setScrollPosition(float newX, float newY) {
        // Coordinates are truncated to int, e.g. 12.7 becomes 12, in the viewport and in the value
        // broadcast.
        state.geometry.setScrollX((int) newX);
        state.geometry.setScrollY((int) newY);
        awakenScrollBars();
        viewSync.setScroll(
                (int) newX,
                (int) newY,
                this);
    }

    @Override
    public void onChanged(Observable sender, int changeCode, Object object) {
        // change code 0: scroll position changed elsewhere
        if (sender == viewSync && changeCode == 0) {
            // Stops any running fling first; otherwise the next computeScroll would overwrite the
            // position just taken from the pane state.
            scroller.forceFinished(true);
            state.geometry.setScrollX(viewSync.getScrollX());
            state.geometry.setScrollY(viewSync.getScrollY());
            awakenScrollBars();
            postInvalidateOnAnimation();
        }
    }

    public void applyMarkedColumn(int column) {
        // Same steps as setMarkedColumn: store the column, announce code 1, then redraw.
        state.markedColumn = column;
        viewSync.notifyListeners(1, null, this);
        postInvalidateOnAnimation();
    }

    public interface ViewSizeListener {
        void onViewSizeChanged(int newWidth, int newHeight);
    }

    public interface ScrollAnimationListener {
        void onScrollStep();

        void onScrollFinished();
    }

}
