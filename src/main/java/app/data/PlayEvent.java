/*
 * An event that triggers a pattern: instrumentId selects the instrument, patternIndex selects a
 * pattern within it, and extra carries a third value. All three are written in both layouts and
 * read back from the compact one.
 */
package app.data;

import java.nio.ByteBuffer;

public class PlayEvent extends EventBase {

    public int instrumentId; // 200..206
    /**
     * Sequencer and EventCollector pass patternIndex to the instrument's TrackList to find the
     * pattern that gets played.
     */
    public int patternIndex;
    public int extra;

    public PlayEvent() {
        super(32);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.putInt(instrumentId);
        buffer.putInt(patternIndex);
        buffer.putInt(extra);
        // Three ints plus 20 zero bytes make 32 bytes after the header.
        for (int i = 0; i < 20; i++) {
            buffer.put((byte)0);
        }
    }

    @Override
    public void writeCompact(ByteBuffer buffer) {
        super.writeCompact(buffer);
        buffer.putInt(instrumentId);
        buffer.putInt(patternIndex);
        buffer.putInt(extra);
    }

    @Override
    public void readCompact(ByteBuffer buffer) {
        super.readCompact(buffer);
        instrumentId = buffer.getInt();
        patternIndex = buffer.getInt();
        extra = buffer.getInt();
    }

    @Override
    public EventBase clone() {
        return new PlayEvent( this );
    }

    public PlayEvent(PlayEvent other) {
        super(other);
        instrumentId = other.instrumentId;
        patternIndex = other.patternIndex;
        extra = other.extra;
     }
}
