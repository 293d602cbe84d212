package app;

import com.sellavo.seqvence.R;

/**
 * The attribute arrays of res/values/attrs.xml for obtainStyledAttributes, each in ascending id
 * order, which is the index order the views read.
 */
public final class Styleable {

    /** 0: edge zone in dp while closed, 1: while open. */
    public static final int[] SlidingPaneLayoutCustom = {
            R.attr.edgeZoneClosed, R.attr.edgeZoneOpen };

    /** 0: max, 1: min, 2: initial value, 3: text shown for 0. */
    public static final int[] ViewIncrementText = {
            R.attr.incMax, R.attr.incMin, R.attr.incValue, R.attr.incZeroAlias };

    /** 0: the layout the bar inflates. */
    public static final int[] ViewVerticalNavBar = { R.attr.navBarLayout };
}
