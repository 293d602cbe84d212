/*
 * Compound stepper: it inflates a layout holding a label and minus and plus buttons, and keeps an
 * integer value. Clicks step the value and clamp it to the range, and the label shows the number,
 * or the alias text when the value is 0. Each click reports the result to an optional listener.
 * The starting value, bounds and alias come from styled attributes, and the setters change them
 * later without clamping.
 */
package com.sellavo.seqvence.editors.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellavo.seqvence.R;
import app.Styleable;

public class ViewIncrementText extends FrameLayout
        implements View.OnClickListener {

    protected TextView valueText;
    protected ViewIncrementText.ValueChangeListener listener;
    /**
     * Clicks keep this within minVal..maxVal, but setCurrVal stores any value as given.
     */
    protected int currVal;
    protected int minVal;
    protected int maxVal;
    protected String zeroAlias = "0";

    public int getCurrVal() {
        return currVal;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnMinus) {
            // Decrements, then clamps, e.g. at minVal 0 a click gives -1, reset to 0, and the
            // listener still fires with 0.
            currVal--;
            if (currVal < minVal) {
                currVal = minVal;
            }
            updateText();
            if (listener != null) {
                listener.onValueChanged(this, currVal);
            }
        } else if (view.getId() == R.id.btnPlus) {
            currVal++;
            if (currVal > maxVal) {
                currVal = maxVal;
            }
            updateText();
            if (listener != null) {
                listener.onValueChanged(this, currVal);
            }
        }
    }

    public void setCurrVal(int currValNew) {
        // The value is not clamped and not reported to the listener; only the label is refreshed.
        currVal = currValNew;
        updateText();
    }

    public void setListener(ViewIncrementText.ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int maxVal) {
        // Changing a bound neither re-clamps currVal nor redraws, so an out-of-range value stays
        // until the next click.
        this.maxVal = maxVal;
    }

    public void setMin(int minVal) {
        this.minVal = minVal;
    }

    public void setZeroAlias(String zeroAlias) {
        this.zeroAlias = zeroAlias;
    }

    public interface ValueChangeListener {
        void onValueChanged(ViewIncrementText ctrl, int newValue);
    }

    public ViewIncrementText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ViewIncrementText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ViewIncrementText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Adds the layout as children of this frame, so the findViewById calls below can find its
        // widgets.
        inflater.inflate(R.layout.view_increment_text, this);

        valueText = findViewById(R.id.textValue);
        ImageButton minusButton = findViewById(R.id.btnMinus);
        minusButton.setOnClickListener(this);
        ImageButton plusButton = findViewById(R.id.btnPlus);
        plusButton.setOnClickListener(this);

        //load attrs
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ViewIncrementText, defStyle, 0);

        // Defaults are value 1, minimum 0 and maximum 2. No text is set here, so the label keeps
        // the layout's own text until setCurrVal or a click.
        currVal = a.getInt(2, 1);
        minVal = a.getInt(1, 0);
        maxVal = a.getInt(0, 2);
        // An absent attribute keeps the "0" field default.
        if (a.hasValue(3)) {
            zeroAlias = a.getString(3);
        }
        a.recycle();
    }

    protected void updateText() {
        if (currVal == 0) {
            valueText.setText(zeroAlias);
        } else {
            String valueStr = String.valueOf(currVal);
            valueText.setText(valueStr);
        }
    }

}
