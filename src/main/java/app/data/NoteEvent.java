/*
 * A note event that holds status, note, velocity and channel. It writes them in both layouts and
 * reads them back from the compact one, and clone copies all four along with the base fields.
 */
package app.data;

import java.nio.ByteBuffer;

public class NoteEvent extends EventBase {

    public int status;
    public int note;
    public int velocity;
    public int channel;

    public NoteEvent() {
        super(1);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.putInt(status);
        // track appears here a second time after the header's copy, so the long layout carries it
        // twice.
        buffer.putInt(track);
        buffer.putInt(note);
        buffer.putInt(velocity);
        buffer.putInt(channel);
        // Five ints (20 bytes) plus 12 zero bytes give 32 bytes after the header.
        for (int i = 0; i < 12; i++) {
            buffer.put((byte)0);
        }
    }

    @Override
    public void writeCompact(ByteBuffer buffer) {
        super.writeCompact(buffer);
        buffer.putInt(status);
        // The compact form stores track, note, velocity and channel as single bytes, so values
        // outside -128..127 wrap. The read order in readCompact must match this order.
        buffer.put((byte) track);
        buffer.put((byte) note);
        buffer.put((byte) velocity);
        buffer.put((byte) channel);
    }

    @Override
    public void readCompact(ByteBuffer buffer) {
        super.readCompact(buffer);
        status = buffer.getInt();
        // Reads the second copy of track and overwrites the value the base readCompact already
        // set.
        track = buffer.get();
        note = buffer.get();
        velocity = buffer.get();
        channel = buffer.get();
    }


    @Override
    public EventBase clone() {
        return new NoteEvent( this );
    }

    public NoteEvent(NoteEvent other) {
        super(other);
        status = other.status;
        note = other.note;
        velocity = other.velocity;
        channel = other.channel;
     }
}
