/*
 * Text view that swaps between two stored backgrounds and two stored text colours. Callers fill
 * both pairs first, then setHighlight applies index 1 when highlighted and index 0 otherwise.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewHighlight1 extends AppCompatTextView {

    /**
     * Index 0 holds the unhighlighted value and index 1 the highlighted one; both stay 0 until the
     * setters run.
     */
    private int[] backgroundIds = new int[2];
    private int[] textColorIds = new int[2];

    public TextViewHighlight1(Context context) {
        super(context);
    }

    public void setBackgroundIds(int unhighlighted, int highlighted) {
        backgroundIds[0] = unhighlighted;
        backgroundIds[1] = highlighted;
    }

    public void setTextColorIds(int unhighlighted, int highlighted) {
        textColorIds[0] = unhighlighted;
        textColorIds[1] = highlighted;
    }

    public void setHighlight(boolean highlight) {
        if (highlight) {
            setBackgroundResource(backgroundIds[1]);
            // setTextColor takes a colour value, so the stored ints are applied as colours, not
            // resolved as resources.
            setTextColor(textColorIds[1]);
        } else {
            setBackgroundResource(backgroundIds[0]);
            setTextColor(textColorIds[0]);
        }
    }

    public TextViewHighlight1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewHighlight1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
