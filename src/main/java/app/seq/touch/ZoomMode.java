/*
 * Temporary mode for scrolling and pinch zooming the view. It may be entered with a bundle that
 * carries the first scroll distance, then scrolls on each move and rescales on each pinch step,
 * keeping the data point under the fingers at the same x. Lifting or cancelling returns to the
 * host's mode index; a fling starts an animated scroll and hands over to mode 3.
 */
package app.seq.touch;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomMode extends GestureMode {

    float[] point = new float[2];
    RectF bounds = new RectF();

    protected ZoomMode(BaseGestureController host) {
        super(host);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are negated because the scroller moves the scroll position while the detector
        // reports finger motion.
        host.flingScroll(-(int)velocityX, -(int)velocityY);
        host.invalidateView();
        host.switchMode(3, null);
        return true;
    }

    @Override
    public void onModeEnter() {
        if (getBundle() != null) {
            String reason = getBundle().getString("reason");
            if (reason.equals("scroll")) {
                float distanceX = getBundle().getFloat("distanceX");
                float distanceY = getBundle().getFloat("distanceY");
                host.scrollBy((int) distanceX, (int) distanceY);
                host.invalidateView();

            } else if (reason.equals("scale")) {

            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Dividing by 1/f multiplies by f, so spreading the fingers 10% apart raises the scale by
        // 10%.
        float scaleFactor = 1f / detector.getScaleFactor();
        float scale = host.viewport.getScale() / scaleFactor;

        host.viewport.copyBounds(bounds);

        //min size check
        scale = Math.min(Math.max(scale,
                bounds.width() / host.viewport.getColumn()), bounds.width() / 4);

        // The focus is converted to data coordinates before setScale and back afterwards; the
        // difference is how far that data point moved, and scrolling by it keeps the point under
        // the fingers. Only x is corrected.
        point[0] = detector.getFocusX();
        point[1] = detector.getFocusY();

        //save data position
        host.viewport.toDataCoords(point,0, 2);

        host.viewport.setScale(scale);

        //convert data position to view and adjust scroll position
        host.viewport.toViewCoords(point,0, 2);

        float dx = detector.getFocusX() - point[0];
        // If focus x 300 maps to 330 after zooming, dx is -30 and the view scrolls by 30.
        host.scrollBy(-(int) dx, 0);
        host.listener.onZoom();
        host.invalidateView();

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        host.scrollBy((int) distanceX, (int) distanceY);
        host.invalidateView();
        return true;
    }

    @Override
    public boolean handleTouch(View v, MotionEvent event, boolean gestureFilter) {
        final int action = event.getActionMasked();

        // On the lift that ends a fling, onFling has already switched to mode 3, so this handler
        // does not run and the fling animation continues.
        if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
            host.switchMode(host.getModeIndex(), null);
        }

        return gestureFilter;
    }

    @Override
    public void onModeExit() {

    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets ScaleGestureDetector deliver onScale for this pinch.
        return true;
    }
}
