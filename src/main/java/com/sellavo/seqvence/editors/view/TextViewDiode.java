/*
 * Text view whose background flashes and fades. The background starts fully transparent. Each
 * startFade call drives one shared animator from 0 to 1 over 500 ms, and the update callback maps
 * that fraction to a falling background alpha.
 */
package com.sellavo.seqvence.editors.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewDiode extends AppCompatTextView
        implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator fadeAnimator;

    public TextViewDiode(Context context) {
        super(context);
        setupAnimator(context);
    }

    private void setupAnimator(Context context) {
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(500);
        fadeAnimator.addUpdateListener(this);
        Drawable drawable = getBackground();
        if (drawable != null) {
            // The background stays hidden until a fade runs, so it shows only while animating.
            drawable.setAlpha(0);
        }
    }

    public void startFade() {
        fadeAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (fadeAnimator.isRunning() && getBackground() != null) {
            float fh = fadeAnimator.getAnimatedFraction();
            // Alpha falls from 255 to 0, e.g. at fraction 0.5 it is (int)(255 * 0.5) = 127.
            getBackground().setAlpha((int) (255 * (1f - fh)));
        }
    }

    public TextViewDiode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimator(context);
    }

    public TextViewDiode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator(context);
    }
}
