/*
 * Inclusive range checks for instrument ids (200..206) and channel ids (99..108).
 */
package app.sequence;

public class IdRanges {
    public static final boolean isInstrumentId(int id) {
        return 200 <= id && id <= 206;
    }

    public static final boolean isChannelId(int id) {
        return 99 <= id && id <= 108;
    }
}
