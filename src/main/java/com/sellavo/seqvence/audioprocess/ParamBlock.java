/*
 * Holds a fixed block of 32 floats serialised with no count, 128 bytes; read overwrites values in
 * place, so the array must hold at least 32 entries.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;

public class ParamBlock {
	
	public float[] values = new float[32];

	public void write(ByteBuffer out) {
		for (int i=0; i<32; i++) {
			out.putFloat(values[i]);
		}
	}

	public void read(ByteBuffer in) {
		for (int i=0; i<32; i++) {
			values[i] = in.getFloat();
		}
	}
}
