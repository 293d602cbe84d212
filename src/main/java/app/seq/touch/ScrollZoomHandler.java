/*
 * Gesture mode that scrolls the view along one axis at a time, flings by pages or freely, and
 * changes the grid level when a pinch passes a zoom threshold. onModeEnter picks the axis from the
 * scroll that started the mode. onScroll keeps or flips that axis, and onFling uses it to choose
 * between page scrolling and free scrolling. zoom restarts at 1 in onScaleBegin and is multiplied
 * in onScale. Lifting or cancelling the touch returns the host to its mode index.
 */
package app.seq.touch;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.seq.events.ScrollAxis;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.editors.view.GridLevel;

public class ScrollZoomHandler extends GestureMode {
    // 0 - horizontal, 1 - vertical
    int axis;
    /**
     * Reused scratch point, x then y, for converting the pinch focus between view and data
     * coordinates.
     */
    float [] focus = new float[2];
    RectF bounds = new RectF();
    float zoom = 1f;

    protected ScrollZoomHandler(BaseGestureController layout) {
        super(layout);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        PagedGestureController gestureLayout = (PagedGestureController) host;

        // Velocities are negated and truncated to int before being passed on.
        if (axis == 0) {
            // here I get the velocity and scroll to next page(s)
            gestureLayout.scrollToPage(-(int) velocityX);
            gestureLayout.invalidateView();
            gestureLayout.switchMode(3, null);
        } else {
            // main grid scroll vertically
            gestureLayout.flingScroll(0, -(int) velocityY);
            gestureLayout.invalidateView();
            gestureLayout.switchMode(3, null);
        }
        return true;
    }

    @Override
    public void onModeEnter() {
        Bundle bundle = getBundle();

        if (bundle == null) {
            return;
        }

        String reason = bundle.getString("reason");
        // Only "scroll" is expected here. Without a bundle, the mode keeps the axis from its last
        // use.
        Preconditions.check(reason.equals("scroll"));

        if (reason.equals("scroll")) {
            float distanceX = bundle.getFloat("distanceX");
            float distanceY = bundle.getFloat("distanceY");

            // Ties go to vertical: distances of 3 and -3 give axis 1.
            axis = ScrollAxis.chooseAxis(distanceX, distanceY);

            if (axis == 0) {
                host.scrollBy((int) distanceX, 0);
            } else {
                host.scrollBy(0, (int) distanceY);
            }
            host.invalidateView();
        }

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        float scale = detector.getScaleFactor();
        zoom *= scale;

        // viewport settings update
        host.viewport.copyBounds(bounds);

        // main grid zoom
        PagedGestureController gestureController = (PagedGestureController)host;
        GridLevel level = gestureController.viewport.getLevel();
        int newIndex = level.stepIndex;
        int pageWidth = -1;

        // zoom is the product of the scale factors since onScaleBegin. Factors 0.95 and 0.94 give
        // about 0.893, which selects level 1. Between 0.9 and 1.2, newIndex stays at the current
        // index.
        if (zoom <= 0.9f) {
            pageWidth = gestureController.pageSize[1];
            newIndex = 1;
        } else if (zoom >= 1.2f) {
            pageWidth = gestureController.pageSize[0];
            newIndex = 0;
        }

        if ((newIndex != level.stepIndex)) {
            level.stepIndex = newIndex;

            // pageWidth is still -1 only when newIndex equals the current index, so this division
            // always has a chosen page width.
            float xScale = bounds.width() / pageWidth;

            focus[0] = detector.getFocusX();
            focus[1] = detector.getFocusY();

            // Mapping the focus to data space before setScale and back afterwards shows where that
            // point moved. For example, focus x 300 mapped to 360 gives moveX -60 and scrollBy(60,
            // 0).
            host.viewport.toDataCoords(focus, 0, 2);
            host.viewport.setScale(xScale);
            host.viewport.toViewCoords(focus, 0, 2);

            // keep the horizontal position of music note fixed, relative to screen
            float moveX = detector.getFocusX() - focus[0];
            host.scrollBy(-(int)moveX, 0);

            host.listener.onZoom();
            host.invalidateView();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float absX = Math.abs(distanceX);
        float absY = Math.abs(distanceY);

        if (axis == 0) {

            // Switching axes needs the other component to exceed three times this one. With axis
            // 0, distances 2 and 7 switch to vertical, while 2 and 5 stay horizontal.
            if (absY > absX * 3) {
                host.scrollBy(0, (int) distanceY);
                axis = 1;
            } else {
                host.scrollBy((int) distanceX, 0);
            }

        } else {
            if (absX > absY * 3) {
                host.scrollBy((int) distanceX, 0);
                axis = 0;
            } else {
                host.scrollBy(0, (int) distanceY);
            }
        }

        host.invalidateView();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoom = 1f;
        return true;
    }

    @Override
    public boolean handleTouch(View v, MotionEvent event, boolean processed) {

        int action = event.getActionMasked();

        if (MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action) {
            host.switchMode(host.getModeIndex(), null);
        }

        return processed;
    }

    @Override
    public void onModeExit() {

    }
}
