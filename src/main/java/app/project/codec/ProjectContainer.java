/*
 * Frames a project as eight tagged chunks after an eight-byte magic. Each chunk is written as the
 * four-byte chunk marker, a size int, an eight-byte tag and the payload. write and read both
 * handle the chunks array by position, so slot order carries meaning. ProjectCodec fills and reads
 * slots 0 to 7, and byte order comes from the buffer passed in.
 */
package app.project.codec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A set of project chunks.
 *
 */
public class ProjectContainer {

    public static final byte[] IFF_MAGIC = {'p','r','j','s','0','2', 0, 0};
    public static final byte[] CHUNK_TAG = {'c','h','n','k'};

    // sequences
    public static final byte[] MAIN_TAG = {'s','q','m','a','i','n','0','1'};
    public static final byte[] PATTERN_TAG = {'s','q','p','a','t','0','1', 0};
    public static final byte[] SEQUENCE_TAG = {'s','q','n','c','s','0','1', 0};

    // sequence settings, timing, etc.
    public static final byte[] TRACKS_TAG = {'t','r','a','c','k','s','0','1'};
    public static final byte[] MIDI_HEADER_TAG = {'m','s','c','h','d','r','0','2'};
    public static final byte[] ENGINE_TAG = {'e','n','g','h','d','r','0','1'};
    public static final byte[] UI_TAG = {'u','i','h','d','r','0','1',0};

    public static final byte[] MISC_TAG = {'m','i','s','c','0','1', 0, 0};

    /**
     * Always eight slots: write dereferences every slot, and read fills them in order.
     */
    public TaggedChunk [] chunks;

    /*
     * A set of recognized chunks.
     */
    public ProjectContainer() {
        this.chunks = new TaggedChunk[8];
    }

    /**
     * Writes the container header and all chunks to the buffer.
     */
    public void write(ByteBuffer buf) {
        buf.put(IFF_MAGIC);
        for (int i = 0; i < this.chunks.length; i++) {
            // The size counts the 8-byte tag plus the payload, but not the marker or the size
            // field. A 36-byte payload gives a size of 44 and takes 52 bytes in total.
            final int chunkSize = this.chunks[i].payload.length + 8;
            buf.put(CHUNK_TAG).putInt(chunkSize).
                put(this.chunks[i].tag).put(this.chunks[i].payload);
        }
    }

    /**
     * Unpacks the chunks from a byte buffer.
     */
    public int read(ByteBuffer buf) {
        final byte []magic = new byte[IFF_MAGIC.length];
        // The magic is consumed but not compared here; ProjectCodec checks it before calling read.
        buf.get(magic);

        final byte []chunkTag = new byte[CHUNK_TAG.length];
        for (int i = 0; i < this.chunks.length; i++) {
            buf.get(chunkTag);
            if (!Arrays.equals(chunkTag, CHUNK_TAG)) {
                // -2 reports a missing chunk marker; any chunks read before it remain in the
                // array.
                return -2;
            }

            final int chunkSize = buf.getInt() - 8;
            // Tags are read as a fixed 8 bytes, which matches every tag constant in this class.
            final byte [] tag = new byte[8];
            buf.get(tag);

            // A size below 8, which would make the payload length negative, or one beyond the
            // remaining bytes throws instead of allocating.
            if (chunkSize < 0 || chunkSize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            final byte [] payload = new byte[chunkSize];
            buf.get(payload);

            this.chunks[i] = new TaggedChunk(tag, payload);
        }
        return 0;
    }
}
