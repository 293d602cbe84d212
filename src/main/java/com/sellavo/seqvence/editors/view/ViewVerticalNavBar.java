/*
 * Vertical bar of up to four image buttons that acts as a single-choice selector. The layout it
 * inflates comes from a styled attribute, and each button found under the four fixed ids gets this
 * view as its click listener. The selection is shown by activating only the selected button.
 * Clicks report a new selection to an optional listener, while setSelIndex changes it silently.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sellavo.seqvence.R;
import app.Styleable;

public class ViewVerticalNavBar extends LinearLayout implements View.OnClickListener {

    public interface SelectionListener {
        void onSelected(int selIdx);
    }

    /**
     * A button's position in this array is its selection index; ids not found in the inflated
     * layout are skipped wherever the array is walked.
     */
    private final int[] buttonIds = new int[]{
            R.id.btn0,
            R.id.btn1,
            R.id.btn2,
            R.id.btn3
    };

    private SelectionListener listener;

    private int selIndex = -1;

    public ViewVerticalNavBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray attrsArray =
                getContext().obtainStyledAttributes(attrs, Styleable.ViewVerticalNavBar, defStyle, 0);
        // -1 marks a missing attribute, and inflating -1 throws, so the layout attribute is
        // required.
        int res = attrsArray.getResourceId(0, -1);
        attrsArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(res, this);

        for (int i = 0; i < buttonIds.length; i++) {
            ImageButton imageButton = findViewById(buttonIds[i]);
            if (imageButton != null) {
                imageButton.setOnClickListener(this);
            }
        }
    }

    private int buttonIdAt(int index) {
        if ((index < 0) || (index >= buttonIds.length)) {
            return -1;
        }
        return buttonIds[index];
    }

    private void updateActivation() {
        // Clears all four buttons, then activates the selected one, so at most one stays activated
        // and an index outside 0..3 leaves none.
        for (int i = 0; i < buttonIds.length; i++) {
            View v = findViewById(buttonIds[i]);
            if (v != null) {
                v.setActivated(false);
            }
        }
        int id = buttonIdAt(selIndex);
        if (id != -1) {
            View v = findViewById(id);
            if (v != null) {
                v.setActivated(true);
            }
        }
    }

    private int indexOfButton(int id) {
        for (int i = 0; i < buttonIds.length; i++) {
            if (id == buttonIds[i]) {
                return i;
            }
        }
        return -1;
    }

    public int getSelIndex() {
        return selIndex;
    }

    @Override
    public void onClick(View v) {
        int index = indexOfButton(v.getId());
        // Clicking the current button does nothing. A new selection is stored before the listener
        // runs, so getSelIndex inside the callback already returns it.
        if ((index != -1) && (index != selIndex)) {
            selIndex = index;
            if (listener != null) {
                listener.onSelected(index);
            }
            updateActivation();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelIndex(int selIndex) {
        // There is no range check and no listener call; -1 or any index outside 0..3 simply clears
        // every button.
        this.selIndex = selIndex;
        updateActivation();
    }

    public ViewVerticalNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ViewVerticalNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
