/*
 * Mode ZoomMode enters after a fling. It ends when the animation finishes or when a finger goes
 * down; the down stops the animation and sets gestureState 3, so ScrollMode reports no tap for
 * that touch.
 */
package app.seq.touch;

import android.view.MotionEvent;

public class TapMode extends GestureMode {

    protected TapMode(BaseGestureController host) {
        super(host);
    }

    @Override
    public void onModeEnter() {

    }

    @Override
    public void onModeExit() {

    }

    @Override
    public void onScrollFinished() {
        host.switchMode(host.getModeIndex(), null);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        host.stopScroller();
        host.invalidateView();
        host.gestureState = 3;
        host.switchMode(host.getModeIndex(), null);
        return true;
    }
}
