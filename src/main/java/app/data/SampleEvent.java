/*
 * A sample-playback event with start and end offsets and a payload of either raw bytes or a
 * VoiceInfo envelope. The long layout writes the header, 32 zero bytes, both offsets, and then the
 * chosen payload. The copy constructor gives the clone its own VoiceInfo and its own copy of the
 * raw bytes.
 */
package app.data;

import app.util.codec.Preconditions;
import com.sellavo.seqvence.audioprocess.VoiceInfo;

import java.nio.ByteBuffer;

public class SampleEvent extends EventBase {

    public int startOffset;
    public int endOffset;

    public VoiceInfo envelope;

    public boolean hasRawData = false;
    public byte[] rawData;

    public SampleEvent() {
        super(4096);
        envelope = new VoiceInfo();
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        for (int i = 0; i < 32; i++) {
            buffer.put((byte)0);
        }
        buffer.putInt(startOffset);
        buffer.putInt(endOffset);
        // hasRawData chooses the payload, and rawData is checked to be non-null before it is
        // written.
        if (hasRawData) {
            Preconditions.check(rawData != null);
            buffer.put(rawData);
        } else {
            envelope.write(buffer);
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
        return new SampleEvent( this );
    }

    public SampleEvent(SampleEvent other) {
        super(other);
        // A fresh VoiceInfo is created before copyVoiceInfo, so the clone's envelope field points
        // to a different object than the source's.
        envelope = new VoiceInfo();
        this.startOffset = other.startOffset;
        this.endOffset = other.endOffset;
        this.hasRawData = other.hasRawData;
        VoiceInfo.copyVoiceInfo(envelope, other.envelope);
        // If the source has no raw data, the clone's rawData stays null.
        if(other.hasRawData) {
            Preconditions.check(other.rawData != null);
            rawData = new byte[other.rawData.length];
            System.arraycopy(other.rawData, 0, rawData, 0, rawData.length);
        }
     }
}
