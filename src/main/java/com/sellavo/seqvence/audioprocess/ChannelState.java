/*
 * Holds a start value, an end value and a step count, serialised as 12 bytes (two floats then an
 * int) in the buffer's byte order; read expects exactly what write produced.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;

public class ChannelState {

	public float startValue;
	public float endValue;
	public int steps;

	public void write(ByteBuffer out) {
		out.putFloat(startValue);
		out.putFloat(endValue);
		out.putInt(steps);
	}

	public void read(ByteBuffer in) {
		startValue = in.getFloat();
		endValue = in.getFloat();
		steps = in.getInt();
	}
}
