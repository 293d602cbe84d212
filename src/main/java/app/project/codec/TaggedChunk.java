/*
 * Pairs a chunk tag with its payload bytes; both arrays are kept by reference.
 */
package app.project.codec;

/**
 * A generic chunk descriptor.
 *
 */
public class TaggedChunk {
    public final byte[] tag;
    public final byte[] payload;

    public TaggedChunk(byte[] tag, byte[] payload) {
        this.tag = tag;
        this.payload = payload;
    }
}
