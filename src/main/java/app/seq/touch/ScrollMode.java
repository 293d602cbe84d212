/*
 * Default mode that starts each gesture. On down it records the touch on the host, then passes the
 * gesture on by index: a scroll becomes a content drag in mode 1 or a view scroll in mode 2, as
 * the listener's cursor id decides. A pinch goes to mode 2 only when scaling is enabled, while
 * taps and long presses are reported without leaving the mode.
 */
package app.seq.touch;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.util.codec.Preconditions;

public class ScrollMode extends GestureMode {

    private final boolean scaleEnabled;

    protected ScrollMode(BaseGestureController host, boolean scaleEnabled) {
        super(host);
        this.scaleEnabled = scaleEnabled;
    }

    @Override public boolean onDown(MotionEvent e) {
        host.gestureState = 0;
        host.beginTouch(e.getX(), e.getY());
        return true;
    }

    @Override
    public void onModeEnter() {
        // Enter and exit both store 0, making this mode the one temporary modes return to.
        host.setModeIndex(0);
    }

    @Override
    public void onModeExit() {
        host.setModeIndex(0);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int mode = host.listener.getCursorId();
        //21: drag in the content, 22: scroll the view
        if (mode == 21) {
            host.listener.onDragStart();
            // The first drag step is applied before the switch, so the move that started the drag
            // is not lost; later moves reach SelectMode.onScroll.
            host.setTouchOffset(e2.getX(), e2.getY());
            host.updateTouchDelta(e2.getX(), e2.getY());
            host.switchMode(1, null);
            host.listener.onContentChanged();
            host.invalidateView();
        } else if (mode == 22) {
            // The first scroll distance travels in the bundle to the mode at index 2; ZoomMode
            // applies it in onModeEnter.
            Bundle state = new Bundle();
            state.putString("reason", "scroll");
            state.putFloat("distanceX", distanceX);
            state.putFloat("distanceY", distanceY);
            host.switchMode(2, state);
        } else {
            Preconditions.check(false);
        }

        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        if (host.gestureState == 0) {
            host.listener.onTapped();
            host.invalidateView();
        }
        return true;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (scaleEnabled) {
            Bundle state = new Bundle();
            state.putString("reason", "scale");
            state.putFloat("spanX", detector.getCurrentSpanX());
            state.putFloat("spanY", detector.getCurrentSpanY());
            host.switchMode(2, state);
        }

        // Returning false tells ScaleGestureDetector not to start scaling, so onScale does not run
        // for this pinch.
        return scaleEnabled;
    }

    public void onLongPress(MotionEvent e) {
        host.listener.onLongPressed();
        host.invalidateView();
    }
}
