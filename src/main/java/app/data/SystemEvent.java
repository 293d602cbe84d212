/*
 * An event with three int parameters, with param2 starting at 1. They are written in the long
 * layout after the base header, and clone copies all three through the copy constructor.
 */
package app.data;

import app.util.codec.Preconditions;

import java.nio.ByteBuffer;

public class SystemEvent extends EventBase {

    public int param1;
    public int param2 = 1;
    public int param3;

    public SystemEvent() {
        super(16);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.putInt(param1);
        buffer.putInt(param2);
        buffer.putInt(param3);
        // The 12 bytes of parameters plus 20 zero bytes keep the payload after the header at 32
        // bytes.
        for (int i = 0; i < 20; i++) {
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
        return new SystemEvent( this );
    }

    public SystemEvent(SystemEvent other) {
        super(other);
        this.param1 = other.param1;
        this.param2 = other.param2;
        this.param3 = other.param3;
     }
}
