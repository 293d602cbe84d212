/*
 * Holds a loader outcome as event type 1. unpack fills it from a success int, an error code and a
 * length-prefixed UTF-8 error string, read in the buffer's own byte order.
 */
package app.protocol.event;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EventLoaderResult extends EventBase {
    public int success;
    public int errorCode;
    public String errorString;

    public EventLoaderResult() {
        super(1);
    }

    /**
     * Deserializes a loader result from a bytebuffer.
     */
    public void unpack(ByteBuffer buffer) {
        this.success = buffer.getInt();
        this.errorCode = buffer.getInt();
        // A length of zero or less leaves errorString unchanged, which is null on a fresh object.
        // A length beyond the remaining bytes throws before any allocation.
        int strLen = buffer.getInt();
        if (strLen > 0) {
            if (strLen > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] strBuf = new byte[strLen];
            buffer.get(strBuf, 0, strLen);
            try {
                this.errorString = new String(strBuf, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Log.d("OEventLoaderResult", "unpack: " + uee.getMessage());
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OEventLoaderResult{");
        sb.append("isSuccess=").append(success);
        sb.append(", errorCode=").append(errorCode);
        sb.append(", errString='").append(errorString).append('\'');
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
