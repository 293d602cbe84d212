/*
 * Writes a string to a ByteBuffer as a 4-byte length in the buffer's byte order followed by its
 * UTF-8 bytes, and reads that layout back. A length of 0 or less reads back as null, so a packed
 * empty string unpacks as null.
 */
package app.util.codec;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringCodec {
    /**
     * Needs 4 plus the encoded length in bytes remaining, or put throws BufferOverflowException.
     */
    public static void packString(ByteBuffer buffer, String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        } catch (UnsupportedEncodingException e) {
            Log.e("StringPacker", "packString: " + e.getMessage());
        }
    }

    public static String unpackString(ByteBuffer buffer) {
        int len = buffer.getInt();
        if (len <= 0) {
            return null;
        }
        try {
            byte[] data = new byte[len];
            // If len exceeds the remaining bytes, get throws BufferUnderflowException after the
            // length has already been consumed.
            buffer.get(data, 0, len);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("StringPacker", "unpackString: " + e.getMessage());
            return null;
        }
    }
}
