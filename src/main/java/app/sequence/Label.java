/*
 * Serializes a label as id, UTF-8 tag length, tag bytes and index, and reads that layout back;
 * subclasses supply a type code and an init hook.
 */
package app.sequence;

import app.observer.Observable;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Named and indexed label that can be written to and read from a buffer
 */
public abstract class Label extends Observable {

    /**
     * Stays -1 until setIndex or readFrom assigns it.
     */
    private int index = -1;

    public void writeTo(ByteBuffer buffer) throws UnsupportedEncodingException {
        // Id and tag must be set first: a null tag throws NullPointerException here, and an unset
        // id fails the getId check.
        byte[] name = getTag().getBytes("UTF-8");

        buffer.putInt(getId());
        buffer.putInt(name.length);
        buffer.put(name);
        buffer.putInt(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void readFrom(ByteBuffer buffer) throws UnsupportedEncodingException {
        setId(buffer.getInt());

        int stringLength = buffer.getInt();
        // Rejects negative or oversized lengths before allocating, so a corrupt length cannot
        // request an array larger than the buffer holds.
        if (stringLength < 0 || stringLength > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[stringLength];

        buffer.get(data);

        String tag = new String(data, "UTF-8");

        index = buffer.getInt();

        setTag(tag);
    }

    public abstract int getType();

    public abstract void init();
}
