/*
 * Reads a count and then that many strings, replacing names with a new array each time; names
 * stays null until the first read.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;

import app.util.codec.StringCodec;

public class VoiceNames {
	
	public String[] names = null;

	public void read(ByteBuffer in) {
		int size = in.getInt();
		names = new String[size];
		for (int i=0; i<size; i++) {
			names[i] = StringCodec.unpackString(in);
		}
	}
}
