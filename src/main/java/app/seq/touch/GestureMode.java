/*
 * Base for the handlers a BaseGestureController dispatches to. The defaults do nothing: detector
 * callbacks return false, onDown returns true and handleTouch passes gestureFilter through.
 * Subclasses override what their mode reacts to and implement enter and exit.
 */
package app.seq.touch;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class GestureMode {
    private Bundle bundle;
    public final BaseGestureController host;

    protected GestureMode(BaseGestureController host) {
        this.host = host;
    }

    public abstract void onModeEnter();

    public abstract void onModeExit();

    /**
     * Receives every raw event after both detectors have seen it; the host ignores the return
     * value.
     */
    public boolean handleTouch(View v, MotionEvent event, boolean gestureFilter) {
        return gestureFilter;
    }

    public void onLongPress(MotionEvent e) {}

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    public void onScrollFinished() {

    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * switchMode sets this just before onModeEnter, so a mode reads its entry parameters there.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean onDown(MotionEvent e) {
        return true;
    }

    public void onScrollStep() {

    }
}
