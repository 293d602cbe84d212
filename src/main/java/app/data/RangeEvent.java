/*
 * An event with three int parameters. They are written in the long layout after the base header
 * and copied by the copy constructor. The compact methods forward to the base only after a
 * Preconditions check.
 */
package app.data;

import app.util.codec.Preconditions;

import java.nio.ByteBuffer;

public class RangeEvent extends EventBase {

    public int param1;
    public int param2;
    public int param3;

    public RangeEvent() {
        super(8192);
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
        return new RangeEvent( this );
    }

    public RangeEvent(RangeEvent other) {
        super(other);
        this.param1 = other.param1;
        this.param2 = other.param2;
        this.param3 = other.param3;
     }
}
