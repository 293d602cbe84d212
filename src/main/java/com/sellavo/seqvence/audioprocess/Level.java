/*
 * Holds a gain and a channel, serialised as 8 bytes (a float then an int) in the buffer's byte
 * order; read mirrors write.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;

public class Level {
	public float gain;
	public int channel;

	public void write(ByteBuffer out) {
		out.putFloat(gain);
		out.putInt(channel);
	}

	public void read(ByteBuffer in) {
		gain = in.getFloat();
		channel = in.getInt();
	}
}
