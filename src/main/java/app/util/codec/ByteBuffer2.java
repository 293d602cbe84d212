/*
 * Wraps one public, mutable byte array, with no size or null checks.
 */
package app.util.codec;

public class ByteBuffer2 {
    public byte[] data;
}
