/*
 * Common base of every sequencer event. It holds timing and routing fields, writes them in a fixed
 * long layout or a shorter compact one, and provides comparators that order events by absolute
 * frame time or by ppq tick. Each subclass calls super.write, writeCompact or readCompact before
 * handling its own fields. Each subclass implements clone through a copy constructor that starts
 * with this class's copy constructor.
 */
package app.data;

import java.nio.ByteBuffer;
import java.util.Comparator;

public abstract class EventBase {

    public static class AbsTimeComparator implements Comparator<EventBase> {
        @Override
        public int compare(EventBase event1, EventBase event2) {
            // Explicit comparisons are used instead of subtracting the longs, because subtraction
            // could overflow an int result.
            return (event1.absFramePos < event2.absFramePos) ? -1
                    : (event1.absFramePos > event2.absFramePos) ? 1
                    : 0;
        }
    }

    public static final AbsTimeComparator timeComparator = new AbsTimeComparator();

    public static class PpqComparator implements Comparator<EventBase> {
        @Override
        public int compare(EventBase event1, EventBase event2) {
            return (event1.ppq < event2.ppq) ? -1
                    : (event1.ppq > event2.ppq) ? 1
                    : 0;
        }
    }

    public static final PpqComparator ppqComparator = new PpqComparator();

    /**
     * index stays -1 until it is set. EventCollector stores a channel index here in the copies it
     * makes.
     */
    public int index = -1;
    public long absFramePos = 0; // absolute frame time
    public long sampleOffset = 0;
    public int ppq = 0;
    public int track = 0;
    public int flags = 0;

    public final int eventType;

    public EventBase(int eventType) {
        this.eventType = eventType;
    }

    /**
     * The long layout header is 4+4+8+8+4+4+4 = 36 bytes, in this fixed order. Every subclass
     * appends its own data after it.
     */
    public void write(ByteBuffer buffer) {
        buffer.putInt(eventType);
        buffer.putInt(index);
        buffer.putLong(absFramePos);
        buffer.putLong(sampleOffset);
        buffer.putInt(ppq);
        buffer.putInt(track);
        buffer.putInt(flags);
    }

    /**
     * The compact layout keeps only the type, the ppq and the low byte of track, 9 bytes in all. A
     * track above 127 comes back negative, because readCompact sign-extends the byte.
     */
    public void writeCompact(ByteBuffer buffer) {
        buffer.putInt(eventType);
        buffer.putInt(ppq);
        buffer.put((byte) track);
    }

    /**
     * Reading starts at ppq, so the eventType int that writeCompact put first must be consumed
     * before this call.
     */
    public void readCompact(ByteBuffer buffer) {
        ppq = buffer.getInt();
        track = buffer.get();
    }

    @Override
    public String toString() {
        return "EventBase" + '{' +
                " absFramePos=" + absFramePos +
                ", ppq=" + ppq +
                ", track=" + track +
                ", eventType=" + eventType +
                '}';
    }

    /**
     * Copies every base field, including the final eventType, so a clone keeps its type code.
     */
    public EventBase(EventBase other) {
        index = other.index;
        absFramePos = other.absFramePos;
        sampleOffset = other.sampleOffset;
        ppq = other.ppq;
        track = other.track;
        flags = other.flags;
        eventType = other.eventType;
    }

    @Override
    public abstract EventBase clone();
}
