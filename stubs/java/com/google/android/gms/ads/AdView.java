/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** The banner: a placeholder box, also inflatable from a layout. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
