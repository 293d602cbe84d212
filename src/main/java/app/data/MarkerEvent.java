/*
 * A marker event with no fields of its own. In the long layout it writes the base header, then the
 * int 123 and 28 zero bytes. It clones through its copy constructor.
 */
package app.data;

import app.util.codec.Preconditions;

import java.nio.ByteBuffer;

public class MarkerEvent extends EventBase {

    public MarkerEvent() {
        super(256);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        // The constant plus the padding make 32 bytes after the header, the same size most other
        // event types write.
        buffer.putInt(123);
        for (int i = 0; i < 28; i++) {
            buffer.put((byte)0);
        }
    }

    @Override
    public void writeCompact(ByteBuffer buffer) {
        Preconditions.check(false);
        super.writeCompact(buffer);
    }

    @Override
    public void readCompact(ByteBuffer buffer) {
        Preconditions.check(false);
        super.readCompact(buffer);
    }

    @Override
    public EventBase clone() {
        return new MarkerEvent( this );
    }

    public MarkerEvent(MarkerEvent other) {
        super(other);
     }
}
