/*
 * Releases scheduled events to observers in step with display frames. On each update of an
 * endlessly repeating animator, it hands over the queued events whose millisecond time, less a
 * fixed fence, falls between the previous frame and now. Draining stops at the head of the queue,
 * so events must arrive in time order, as the sequencer's sorted batches do.
 */
package app.ui;

import android.animation.ValueAnimator;

import app.data.EventBase;
import app.observer.Observable;

import app.util.codec.Preconditions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class NoteQueue extends Observable
        implements ValueAnimator.AnimatorUpdateListener {
    private Queue<EventBase> queue;
    private List<EventBase> visible;
    private ValueAnimator animator;
    private long lastFrameTime;

    public NoteQueue() {
        queue = new LinkedList<>();
        visible = new ArrayList<>(10);
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Drops events that fall before startTime and stops at the first event at or after endTime.
     * Example: a sampleOffset of 1000 with fence 20 gives 980, which is released in a window of
     * 950 to 990.
     */
    private void drainNotes(long startTime,
                            long endTime,
                            long clockFence,
                            List<EventBase> res) {
        boolean break_ = false;
        while (!break_ && !queue.isEmpty()) {
            final EventBase evt = queue.element();
            final long timeOffset = evt.sampleOffset - clockFence;
            // event falls within this frame
            if (startTime <= timeOffset
                    && timeOffset < endTime) {
                res.add(evt);
                queue.remove();
            } else if (timeOffset < startTime) {
                queue.remove();  // past event, wont be visible anyway
            } else if (endTime <= timeOffset) {
                break_ = true;
            } else {
                Preconditions.check(false);
            }
        }
    }

    /**
     * Sizes the list of events released per frame.
     */
    public void setCapacity(int capacity) {
        visible = new ArrayList<>(capacity);
    }

    public void enqueue(List<EventBase> events) {
        for (int i = 0; i < events.size(); i++) {
            queue.add(events.get(i));
        }
    }

    public void restart() {
        queue.clear();
        visible.clear();
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        visible.clear();
        long drawNotesTime = System.currentTimeMillis();
        drainNotes(lastFrameTime, drawNotesTime,
                20, visible);
        if (!visible.isEmpty()) {
            // Observers get the same list object, which is cleared again at the next frame.
            notifyListeners(0x1, visible, null);
        }
        // The next window starts where this one ended, so no instant is skipped or checked twice.
        lastFrameTime = drawNotesTime;
    }
}
