/*
 * Shows a row of clipboard buttons above a grid selection and reports their clicks. show rebuilds
 * the buttons from the given ids and converts the selection's corner to view pixels through the
 * viewport. It then measures the row and clamps its position to the grid view. Each button's id
 * reaches the listener unchanged. The row starts hidden until show is called.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellavo.seqvence.R;

import java.util.List;

/**
 * A row of clipboard buttons shown over the editor grid next to the selection.
 */
public class FloatingMenuManager extends LinearLayout implements View.OnClickListener {

    public interface OnMenuActionListener {
        /**
         * actionId is the clicked button's id, one of the ids passed to show.
         */
        void onMenuAction(int actionId);
    }

    private OnMenuActionListener listener;
    /**
     * Reused buffer for the corner coordinates, so show allocates no array.
     */
    private final float[] corner = new float[2];

    public FloatingMenuManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    /**
     * bounds is in grid cells; the row sits above its top-left corner, inside the grid view.
     */
    public void show(List<Integer> actionIds, Rect bounds, ViewSequencer view, Viewport viewport) {
        // Old buttons are dropped so repeated calls don't add up.
        removeAllViews();
        for (int id : actionIds) {
            Button button = new Button(getContext());
            button.setId(id);
            // Any id other than cut or copy is labelled paste.
            button.setText(id == R.id.action_cut ? R.string.action_cut
                    : id == R.id.action_copy ? R.string.action_copy : R.string.action_paste);
            button.setOnClickListener(this);
            addView(button);
        }
        corner[0] = bounds.left;
        corner[1] = bounds.top;
        viewport.toViewCoords(corner, 0, 2);
        // Measured without limits so the clamping below uses the row's natural size.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Keeps the row inside the view's width, e.g. corner 900 px, view 1000 and row 300 give x
        // = 700.
        setX(view.getLeft() + Math.max(0, Math.min(corner[0], view.getWidth() - getMeasuredWidth())));
        // Sits one row height above the corner, but never above the view's top, e.g. corner 40 and
        // height 120 give 0.
        setY(view.getTop() + Math.max(0, corner[1] - getMeasuredHeight()));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are dropped.
        if (listener != null) {
            listener.onMenuAction(v.getId());
        }
    }
}
