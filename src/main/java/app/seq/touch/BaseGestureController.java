/*
 * Routes the sequencer view's touch input through interchangeable gesture modes and keeps the
 * shared TouchInfo current. onTouch feeds each event to the scale and gesture detectors, which
 * call back into this object. Every callback is then forwarded to the mode at
 * touchInfo.activeMode, and modes move between one another through switchMode. A mode's onDown can
 * call beginTouch to turn the down point into data coordinates, hit flags and a pressed item. A
 * subclass attaches the view, viewport and listener, then fills modes and switches to mode 0
 * before events arrive; setModel must run before any touch that searches the model.
 */
package app.seq.touch;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sellavo.seqvence.editors.view.ViewSequencer;
import com.sellavo.seqvence.editors.view.Viewport;

import app.observer.Listener;
import app.observer.Observable;
import app.timeline.model.TrackGroup;
import app.timeline.model.TrackItem;
import app.timeline.model.TrackModel;
import app.util.codec.Preconditions;

import java.util.List;

/**
 * Every gesture and touch callback goes to modes[touchInfo.activeMode], the active mode. modeIndex
 * is a separate value: the mode that temporary modes return to when they finish.
 */
public abstract class BaseGestureController implements
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewSequencer.ScrollAnimationListener, Listener {
    protected ViewSequencer sequencer;
    protected TrackModel model;
    /**
     * Stays -1 until ScrollMode's enter or exit stores 0, which happens inside initModes.
     */
    protected int modeIndex = -1;
    ControllerListener listener;
    Viewport viewport;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;
    /**
     * Written by modes: ScrollMode.onDown sets 0 and TapMode.onDown sets 3; ScrollMode reports a
     * tap only while it is 0.
     */
    int gestureState = -1;
    protected RectF hitRect = new RectF();
    TouchInfo touchInfo = new TouchInfo();
    /**
     * Scratch rect in data units for collectVisibleNotes, separate from touchInfo.visibleRect.
     */
    protected Rect visibleRect = new Rect();
    protected GestureMode[] modes;
    /**
     * Scratch buffer shared by most methods here, holding one point or two corners, so no value in
     * it survives a call to another method.
     */
    protected float[] point = new float[4];
    /**
     * Filled by getVisibleRange; entries 0 and 2 are used as the first step and one past the last
     * visible step.
     */
    protected int[] viewBounds = new int[4];

    public void clearTouchTargets() {
        touchInfo.clearSelectedNotes();
        sequencer.postInvalidateOnAnimation();
    }

    /**
     * Sets a corner flag when the touch lies within 16 line widths of that corner of
     * touchInfo.visibleRect, measured in view pixels. With a line width of 2 the radius is 32, so
     * a touch 20 px right of and 20 px below the top-left corner (distance about 28.3) gets
     * FLAG_VISIBLE_TOP_LEFT. Both flags can be set on a small rect, and none are set without a
     * rect. Bits are only ORed in, so beginTouch clears flags first.
     */
    private void updateHitFlags() {
        //update hit flags
        Rect visibleRect = touchInfo.visibleRect;
        if (visibleRect != null) {
            point[0] = visibleRect.left;
            point[1] = visibleRect.top;
            point[2] = visibleRect.right;
            point[3] = visibleRect.bottom;

            viewport.toViewCoords(point,0, 4);

            double maxDist = viewport.getLineWidth()*16;

            //left-top corner
            if (Math.sqrt((touchInfo.touchX- point[0])*(touchInfo.touchX- point[0])
                    + (touchInfo.touchY- point[1])*(touchInfo.touchY- point[1])) <= maxDist)   {
                touchInfo.flags |= TouchInfo.FLAG_VISIBLE_TOP_LEFT;
            }

            //right-bottom corner
            if (Math.sqrt((touchInfo.touchX- point[2])*(touchInfo.touchX- point[2])
                    + (touchInfo.touchY- point[3])*(touchInfo.touchY- point[3])) <= maxDist)   {
                touchInfo.flags |= TouchInfo.FLAG_VISIBLE_BOTTOM_RIGHT;
            }
        }
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return modes[touchInfo.getActiveMode()].onDown(e);
    }

    /**
     * Exits the current mode, stores the new index, gives the new mode its bundle and then enters
     * it, so onModeEnter can read the bundle. Switching to the current index exits and re-enters
     * that mode, and a null bundle clears the old one.
     */
    void switchMode(int index, Bundle state) {
        int oldIndex = touchInfo.activeMode;
        // activeMode starts at 0, not -1, so the first switchMode from initModes still calls
        // modes[0].onModeExit.
        if (-1 != oldIndex) {
            modes[oldIndex].onModeExit();
        }

        touchInfo.activeMode = index;
        modes[index].setBundle(state);
        modes[touchInfo.activeMode].onModeEnter();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return modes[touchInfo.getActiveMode()].onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Scans every item of every group; pressedNote is overwritten on each match, so where items
     * overlap the last one in iteration order wins. Selectable items are hit-tested by their
     * view-space rectangle, getKind() steps wide and one row high. Other items match only the
     * stride-rounded step and row of the down, and get the left-side flag without
     * FLAG_NOTE_PRESSED.
     */
    private void findTouchedNote() {
        touchInfo.pressedNote = null;
        List<TrackGroup> trackGroups = model.groups;
        for (int t=0; t<trackGroups.size(); ++t) {
            TrackGroup tg = trackGroups.get(t);
            for (int n=0; n<tg.items.size(); ++n) {
                TrackItem note = tg.items.valueAt(n);
                if (note.isSelectable()) {
                    point[0] = note.itemIndex;
                    point[1] = note.groupIndex;
                    point[2] = note.itemIndex + note.getKind();
                    point[3] = note.groupIndex + 1;
                    viewport.toViewCoords(point,0, 4);
                    hitRect.set(point[0], point[1], point[2], point[3]);

                    if (hitRect.contains(touchInfo.touchX, touchInfo.touchY)) {
                        touchInfo.pressedNote = note;
                        touchInfo.flags |= TouchInfo.FLAG_NOTE_PRESSED;

                        // Items at least two row heights wide get an end zone one row height wide
                        // at each side: with row height 40, an item spanning x 100 to 260 has a
                        // left zone 100 to 140 and a right zone 220 to 260. Narrower items get
                        // neither side flag.
                        if (hitRect.width() >= viewport.getRowHeight()*2) {
                            float rc = hitRect.right;
                            hitRect.right = hitRect.left + viewport.getRowHeight();
                            if (hitRect.contains(touchInfo.touchX, touchInfo.touchY)) {
                                touchInfo.flags |= TouchInfo.FLAG_NOTE_LEFT_SIDE_PRESSED;
                            }
                            // The right edge is restored before the right zone is built from it.
                            hitRect.right = rc;
                            hitRect.left = rc - viewport.getRowHeight();
                            if (hitRect.contains(touchInfo.touchX, touchInfo.touchY)) {
                                touchInfo.flags |= TouchInfo.FLAG_NOTE_RIGHT_SIDE_PRESSED;
                            }
                        }
                    }
                } else {
                    if (note.itemIndex == touchInfo.stepIndex &&
                            note.groupIndex == touchInfo.rowIndex) {
                        touchInfo.pressedNote = note;
                        touchInfo.flags |= TouchInfo.FLAG_NOTE_LEFT_SIDE_PRESSED;
                    }
                }
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        modes[touchInfo.getActiveMode()].onLongPress(e);
    }

    /// @param distanceX, Y - relative offset
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return modes[touchInfo.getActiveMode()].onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return modes[touchInfo.getActiveMode()].onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        modes[touchInfo.getActiveMode()].onScaleEnd(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return modes[touchInfo.getActiveMode()].onScale(detector);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return modes[touchInfo.getActiveMode()].onSingleTapUp(e);
    }

    /**
     * Both detectors see every event, the scale detector first; gestureFilter is true when either
     * handled it. Returning true consumes the whole event stream for the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean gestureFilter = false;

        gestureFilter |= scaleDetector.onTouchEvent(event);
        gestureFilter |= gestureDetector.onTouchEvent(event);

        // The mode is looked up after the detectors run, so when a detector callback switched
        // modes during this event, the new mode gets the raw event.
        modes[touchInfo.getActiveMode()].handleTouch(v, event, gestureFilter);

        return true;
    }

    protected BaseGestureController(Context context) {
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public TouchInfo getTouchInfo() {
        return touchInfo;
    }

    /**
     * Start inclusive, end exclusive: with a visible range of 32 to 64, step 63 is visible and
     * step 64 is not.
     */
    public boolean isCursorVisible() {
        viewport.getBounds(point);
        viewport.getVisibleRange(point, viewBounds);

        return viewBounds[0] <= touchInfo.stepIndex &&
                touchInfo.stepIndex < viewBounds[2];
    }

    /**
     * getCursorId is read by ScrollMode on each scroll to choose between dragging content and
     * scrolling the view.
     */
    public static interface ControllerListener {
        void onContentChanged();
        void onZoom();
        void onTouchRelease();
        void onDragStart();
        void onLongPressed();
        void onTapped();
        int getCursorId();
    }

    /**
     * Any running scroll animation is stopped first; the fling is bounded to 0 through the maximum
     * scroll on both axes.
     */
    public void flingScroll(int velocityX, int velocityY) {
        int startX = (int) viewport.getScrollX();
        int startY = (int) viewport.getScrollY();
        int minX = 0;
        int maxX = viewport.getMaxScrollX();
        int minY = 0;
        int maxY = viewport.getMaxScrollY();
        sequencer.getScroller().forceFinished(true);
        sequencer.getScroller().fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void stopScroller() {
        sequencer.getScroller().forceFinished(true);
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the listener registration to the new model so onChanged only hears the current one;
     * passing null throws a NullPointerException.
     */
    public void setModel(TrackModel model) {
        if (this.model != null) {
            this.model.removeListener(this);
        }

        this.model = model;
        this.model.addListener(this);
    }

    /**
     * Any sender other than the current model fails the precondition check. On a removal, every
     * reference TouchInfo holds to the item (pressed, selected and in notes) is dropped and a
     * redraw is requested; other keys are ignored.
     */
    @Override
    public void onChanged(Observable sender, int key, Object value) {
        if (sender == model) {
            //an item was removed from the model
            if (key == 1) {
                TrackItem n = (TrackItem) value;
                if (touchInfo.getTouchedNote() == n) {
                    touchInfo.setTouchedNote(null);
                }

                touchInfo.removeSelectedNote(n);
                touchInfo.removeNote(n);
                sequencer.postInvalidateOnAnimation();
            }
        } else {
            Preconditions.check(false);
        }
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * updateTouchPosition must run before the hit tests, because they read the new touch position
     * and step.
     */
    public void beginTouch(float touchX, float touchY) {
        touchInfo.flags = 0;

        //convert point to view and data coords
        updateTouchPosition(touchX, touchY);
        updateHitFlags();
        findTouchedNote();
    }

    /**
     * Rows above the data origin become -1, because truncation alone would turn -0.5 into row 0.
     * The step is rounded down to a multiple of the level's stride: data x 13.7 with stride 4
     * gives 13, then 12. For negative x, Java's remainder keeps its sign, so -5 becomes -4.
     */
    private void updateTouchPosition(float touchX, float touchY) {
        touchInfo.touchX = touchX;
        touchInfo.touchY = touchY;

        point[0] = touchX;
        point[1] = touchY;
        viewport.toDataCoords(point,0, 2);
        touchInfo.downX = point[0];
        touchInfo.downY = point[1];

        if (touchInfo.downY >= 0) {
            touchInfo.rowIndex = (int) touchInfo.downY;
        } else {
            getTouchInfo().rowIndex = -1;
        }

        touchInfo.stepIndex = (int) touchInfo.downX;
        touchInfo.stepIndex -= (touchInfo.stepIndex % viewport.getLevel().getStride());
    }

    public void scrollBy(int dx, int dy) {
        float scrollX = (int) viewport.getScrollX() + dx;
        float scrollY = (int) viewport.getScrollY() + dy;
        scrollX = Viewport.clamp(scrollX, viewport.getMaxScrollX());
        scrollY = Viewport.clampOffset(scrollY, viewport.getMaxScrollY());

        sequencer.setScrollPosition(scrollX, scrollY);
    }

    /**
     * Rebuilds the selection from scratch as every item whose cell area overlaps
     * touchInfo.visibleRect, and leaves it empty without a rect. Rect.intersect shrinks the
     * scratch rect and counts only a real overlap, so an item whose right edge equals the rect's
     * left is not selected.
     */
    public void collectVisibleNotes() {
        touchInfo.selectedNotes.clear();
        if (touchInfo.getVisibleRect() != null) {
            for (int tg = 0; tg < model.groups.size(); ++tg) {
                TrackGroup group = model.groups.get(tg);
                for (int n=0; n<group.items.size(); ++n) {
                    TrackItem note = group.items.valueAt(n);
                    visibleRect.set(note.itemIndex, note.groupIndex, note.itemIndex + note.getKind(), note.groupIndex + 1);

                    if (visibleRect.intersect(touchInfo.getVisibleRect())) {
                        if (!touchInfo.selectedNotes.contains(note)) {
                            touchInfo.selectedNotes.add(note);
                        }
                    }
                }
            }
        }
    }

    /**
     * Measured in data units from the down position that beginTouch saved: a down at data x 10.0
     * and a pointer now at 12.5 give deltaX 2.5.
     */
    public void updateTouchDelta(float touchX, float touchY) {
        point[0] = touchX;
        point[1] = touchY;
        viewport.toDataCoords(point,0, 2);
        touchInfo.deltaX = point[0] - touchInfo.downX;
        touchInfo.deltaY = point[1] - touchInfo.downY;
    }

    public void addVisibleNote(TrackItem note) {
        if (!touchInfo.selectedNotes.contains(note)) {
            touchInfo.selectedNotes.add(note);
        }
        sequencer.postInvalidateOnAnimation();
    }

    public void clearVisibleRect() {
        touchInfo.setVisibleRect(null);
        sequencer.postInvalidateOnAnimation();
    }

    @Override
    public void onScrollFinished() {
        modes[touchInfo.getActiveMode()].onScrollFinished();
    }

    @Override
    public void onScrollStep() {
        modes[touchInfo.getActiveMode()].onScrollStep();
    }

    public void invalidateView() {
        sequencer.postInvalidateOnAnimation();
    }

    /**
     * The view receives this same TouchInfo instance, so changes made here reach it without
     * copying.
     */
    public void attachSequencer(ViewSequencer viewSequencer) {
        this.sequencer = viewSequencer;
        sequencer.setOnTouchListener(this);
        sequencer.setOnScrollAnimationListener(this);
        sequencer.setTouchInfo(touchInfo);
    }

    public int getModeIndex() {
        return modeIndex;
    }

    /**
     * Places the cursor step at a fraction of the visible range: a range of 32 to 64 with 0.5
     * gives 48. The value is neither clamped to 0..1 nor rounded to the stride.
     */
    public void setScrollFraction(float value) {
        viewport.getBounds(point);
        viewport.getVisibleRange(point, viewBounds);

        touchInfo.stepIndex =
                (int) (viewBounds[0] + (viewBounds[2] - viewBounds[0])*value);

        sequencer.postInvalidateOnAnimation();
    }

    /**
     * Stored in view pixels so SelectMode.onScrollStep can replay the last pointer position while
     * the view scrolls.
     */
    public void setTouchOffset(float x, float y) {
        touchInfo.offsetX = x;
        touchInfo.offsetY = y;
    }
}
