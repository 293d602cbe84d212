/*
 * readDataSize skips the first 8 bytes and returns the little-endian int at offset 8, so the
 * buffer needs at least 12 bytes.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
	public static int readDataSize(byte[] buffer) {
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] str = new byte[8];
        bb.get(str);
		return bb.getInt();
	}
}
