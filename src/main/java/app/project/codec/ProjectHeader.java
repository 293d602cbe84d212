package app.project.codec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Project section holding a single track timeline, sampler state and tempo.
 *
 */
public class ProjectHeader {

    /**
     * Eight bytes. loadProject compares the first 8 bytes of the data against this value to choose
     * this format.
     */
    public static final byte[] PROJECT_MAGIC = {'p', 'r', 'j', 's', '0', '1', 0, 0};

    /*
        Serialized timeline of the first track.
     */
    public byte[] payload;
    public byte[] extra;
    /**
     * ProjectCodec stores the tempo (BPM) here.
     */
    public double bpm;

    /**
     * Serializes the state of the object to a binary data stream.
     */
    public void write(ByteBuffer buf) {
        // Layout: magic(8), payload length int, payload, extra length int, extra, double. That is
        // 24 bytes plus both arrays. Both arrays must be non-null.
        buf.put(PROJECT_MAGIC);
        buf.putInt(this.payload.length);
        buf.put(this.payload);
        buf.putInt(this.extra.length);
        buf.put(this.extra);
        buf.putDouble(this.bpm);
    }

    /**
     * Overwrites the object state by data unpacked from the stream.
     */
    public void read(ByteBuffer buf) {
        byte[] magic = new byte[8];
        // The magic is only skipped here, because the caller has already matched it.
        buf.get(magic);

        this.payload = new byte[readLength(buf)];
        buf.get(this.payload);

        this.extra = new byte[readLength(buf)];
        buf.get(this.extra);

        this.bpm = buf.getDouble();
    }

    /**
     * Rejects negative or too-large lengths before any allocation, so malformed input throws
     * BufferUnderflowException.
     */
    private static int readLength(ByteBuffer buf) {
        final int len = buf.getInt();
        if (len < 0 || len > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }
}
