/*
 * Pairs a tick index with its schedule time in samples, and copyFrom copies both fields from one
 * instance to another.
 */
package app.sequencer;

public class Position {
    public int tick;
    public long time;

    public Position() {
        this.tick = 0;
        this.time = 0;
    }

    public static void copyFrom(Position dest, Position src) {
        dest.tick = src.tick;
        dest.time = src.time;
    }
}
