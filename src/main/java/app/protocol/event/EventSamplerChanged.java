/*
 * Holds a sampler change as event type 2. unpack reads a module id, one skipped int, a subset
 * flag, then a counted list of voice indexes, using the buffer's byte order.
 */
package app.protocol.event;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sampler change event.
 */
public class EventSamplerChanged extends EventBase {
    public int[] voiceIndexes;
    public int moduleId;
    public int useVoiceSubset;

    public EventSamplerChanged() {
        super(2);
    }

    /**
     * Deserializes sampler status change from a bytebuffer.
     */
    public void unpack(ByteBuffer buffer) {
        this.moduleId = buffer.getInt();
        // skipped field
        buffer.getInt();
        this.useVoiceSubset = buffer.getInt();
        final int count = buffer.getInt();
        // The count is bounded by the whole ints left in the buffer before allocating. With 10
        // bytes remaining, at most 2 voices are accepted, so a count of 3 throws
        // BufferUnderflowException.
        if (count < 0 || count > buffer.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        this.voiceIndexes = new int[count];
        for (int i = 0; i < this.voiceIndexes.length; i++) {
            this.voiceIndexes[i] = buffer.getInt();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OEventSamplerChanged{");
        sb.append("moduleId=").append(moduleId);
        sb.append(", useVoiceSubset=").append(useVoiceSubset);
        sb.append(", voiceIndexes=").append(Arrays.toString(voiceIndexes));
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
