package app.seq.events;

public class ScrollAxis {
    // returns 0 for horizontal, 1 for vertical
    public static int chooseAxis(float dx, float dy) {
        // Equal magnitudes, including 0 and 0, give vertical.
        return Math.abs(dx) > Math.abs(dy) ? 0 : 1;
    }
}
