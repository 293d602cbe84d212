/*
 * Temporary mode for dragging content once ScrollMode starts a drag. Each move updates the delta
 * from the down point and notifies the listener, and lifting or cancelling returns to the host's
 * mode index. Only ACTION_UP reports onTouchRelease.
 */
package app.seq.touch;

import android.view.MotionEvent;
import android.view.View;

/// drag gesture handler: tracks the touch until the pointer is released
public class SelectMode extends GestureMode {

    protected SelectMode(BaseGestureController host) {
        super(host);
    }

    @Override public boolean handleTouch(View v, MotionEvent event, boolean gestureFilter) {
        final int action = event.getActionMasked();
        if (MotionEvent.ACTION_UP == action) {
            host.listener.onTouchRelease();
            host.invalidateView();
            host.switchMode(host.getModeIndex(), null);
        } else if (MotionEvent.ACTION_CANCEL == action) {
            host.invalidateView();
            host.switchMode(host.getModeIndex(), null);
        }

        return gestureFilter;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The pointer position is kept so onScrollStep can recompute the delta without a new move
        // event.
        host.setTouchOffset(e2.getX(), e2.getY());
        host.updateTouchDelta(e2.getX(), e2.getY());
        host.listener.onContentChanged();
        host.invalidateView();

        return true;
    }

    /**
     * The pointer has not moved but the viewport has, so the same view position maps to a new data
     * delta on each scroll animation step.
     */
    @Override public void onScrollStep() {

        host.updateTouchDelta(host.getTouchInfo().getOffsetX(),
                host.getTouchInfo().getOffsetY());
        host.listener.onContentChanged();
    }

    @Override public void onModeEnter() {

    }

    @Override public void onModeExit() {

    }
}
