/*
 * Keeps an ordered event list with flags and an end time, and converts it to and from a binary
 * record: an 8-byte prefix, a size, flags, end time, event count, then each event in compact form.
 * writeTo writes a placeholder size and patches it after the events; toBytes uses that size to
 * trim a little-endian 64 KiB buffer. readFrom appends to the existing entries rather than
 * replacing them.
 */
package app.sequence;

import app.util.codec.Preconditions;
import app.data.EventBase;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.data.SystemEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Time sequence entries and meta data
 */
public class Timeline {

    private List<EventBase> entries;
    private int flags = 0;
    private int endTime;

    public Timeline() {
        entries = new ArrayList<>();
        flags = 0;
    }

    public void readFrom(ByteBuffer buffer) {
        byte[] magic = new byte[8];
        buffer.get(magic); // prefix

        // The stored size is read and ignored; only the count bounds the loop.
        buffer.getInt(); // size
        flags = buffer.getInt();
        endTime = buffer.getInt();
        int count = buffer.getInt();

        for (int i = 0; i < count; i++) {
            EventBase event = null;
            // Type codes 1, 16 and 32 pick the event class; any other code fails the check.
            int type = buffer.getInt();
            switch (type) {
                case 1:
                    event = new NoteEvent();
                    break;
                case 16:
                    event = new SystemEvent();
                    break;
                case 32:
                    event = new PlayEvent();
                    break;
                default:
                    Preconditions.check(false);
            }

            event.readCompact(buffer);
            
            entries.add(event);
        }
    }

    /**
     * Sets end time to integer multiple of granularity
     * @param alignment Number of PPQ to round up to
     */
    public void alignEnd(int alignment) {
        if (entries.size() > 0) {
            // Uses the last entry, so entries must be in time order. Last ppq 100 with alignment
            // 96 gives (1+1)*96 = 192; ppq 96 also gives 192, so the end always lands past the
            // last event. Zero alignment throws ArithmeticException.
            endTime = (entries.get(entries.size() - 1).ppq / alignment + 1) * alignment;
        }
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFlags() {
        return flags;
    }

    public byte[] toBytes() {
        // Records longer than 65536 bytes throw BufferOverflowException while writing.
        ByteBuffer buffer = ByteBuffer.allocate(65536);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writeTo(buffer);

        // Reads back the end position that writeTo stored at offset 8; writing started at position
        // 0, so it equals the byte count.
        int size = buffer.getInt(SizedType.Size.PREFIX);

        byte[] data = buffer.array();
        byte[] dataClone = new byte[size];

        System.arraycopy(data, 0, dataClone, 0, size);

        return dataClone;
    }

    public void clear() {
        flags = 0;
        endTime = 0;

        entries.clear();
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    interface SizedType {

        interface Size {
            int PREFIX = 8;
        }


    }

    public List<EventBase> getEntries() {
        return entries;
    }

    public void insertSorted(EventBase event) {
        int position = 0;

        // Stops at the first entry with equal or greater ppq, so a new event goes ahead of
        // existing ones at the same time; ppq 48 into 0, 48, 96 lands at position 1.
        for (int i = 0; i < entries.size(); i++, position++) {
            if (event.ppq <= entries.get(i).ppq) {
                break;
            }
        }

        entries.add(position, event);
    }

    public void writeTo(ByteBuffer buffer) {
        int start = buffer.position();

        buffer.put(new byte[]{'s', 'e', 'q', 'n', '0', '1', 0, 0}); // prefix

        buffer.putInt(-1); // size
        buffer.putInt(flags);
        buffer.putInt(endTime);

        buffer.putInt(entries.size());

        for (EventBase event : entries) {
            event.writeCompact(buffer);
        }

        // Stores the absolute end position, which equals the record length only when writing began
        // at position 0.
        buffer.putInt(start + SizedType.Size.PREFIX, buffer.position());
    }


}
