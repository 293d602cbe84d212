/*
 * An event that carries an audio clip. In the long layout it writes the base header, 32 zero
 * bytes, and then either a raw byte block or the SequencerState's own encoding. A clone passes
 * both states to SequencerState.copyState.
 */
package app.data;

import app.util.codec.Preconditions;
import com.sellavo.seqvence.audioprocess.SequencerState;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioClipEvent extends EventBase {

    public SequencerState sampler = new SequencerState();
    public boolean useRawData = false;
    public byte[] rawData;

    public AudioClipEvent() {
        super(65536);
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        for (int i = 0; i < 32; i++) {
            buffer.put((byte)0);
        }
        // useRawData chooses the payload. In raw mode rawData must be non-null, because
        // ByteBuffer.put on a null array throws.
        if (useRawData) {
            buffer.put(rawData);
        } else {
            sampler.write(buffer);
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
        return new AudioClipEvent( this );
    }

    public AudioClipEvent(AudioClipEvent other) {
        super(other);
        SequencerState.copyState(sampler, other.sampler);
        this.useRawData = other.useRawData;
        // rawData is copied into a new array only in raw mode, so in sampler mode the clone's
        // rawData stays null.
        if ( other.useRawData ) {
            rawData = Arrays.copyOf( other.rawData, other.rawData.length );
        }
     }
}
