/*
 * STAND-IN for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
 */
package com.google.android.gms.ads;

/** Width and height in dp; the stand-in's box fills the width it is given and uses the height. */
public final class AdSize {
    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
