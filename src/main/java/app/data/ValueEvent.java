/*
 * An event with one int and one float parameter. Both are written in both layouts and read back
 * from the compact one in the same order.
 */
package app.data;

import java.nio.ByteBuffer;

public class ValueEvent extends EventBase {

    public int intParam;
    public float floatParam;

    public ValueEvent() {
        super(4);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.putInt(intParam);
        buffer.putFloat(floatParam);
        // 4 + 4 bytes of values plus 24 zero bytes make 32 bytes after the header.
        for (int i = 0; i < 24; i++) {
            buffer.put((byte)0);
        }
    }

    @Override
    public void writeCompact(ByteBuffer buffer) {
        // Compact form is the 9 base bytes, then the int and the float, 17 bytes in all.
        super.writeCompact(buffer);
        buffer.putInt(intParam);
        buffer.putFloat(floatParam);
    }

    @Override
    public void readCompact(ByteBuffer buffer) {
        super.readCompact(buffer);
        intParam =  buffer.getInt();
        floatParam = buffer.getFloat();
    }


    @Override
    public EventBase clone() {
        return new ValueEvent( this );
    }

    public ValueEvent(ValueEvent other) {
        super(other);
        intParam = other.intParam;
        floatParam = other.floatParam;
     }
}
