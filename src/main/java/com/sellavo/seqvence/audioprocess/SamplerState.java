/*
 * Parses one sampler snapshot: an id, a rate, one skipped int, a name (null becomes ""), then
 * exactly 1024 16-bit samples that overwrite samples in place; rate stays 100000 until read runs.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;

import app.util.codec.StringCodec;

public class SamplerState {

	public int rate = 100000;
	public int id;
	public String name;
	public short[] samples = new short[1024];

    public void read(ByteBuffer in) {
		id = in.getInt();
		rate = in.getInt();

		in.getInt();

		name = StringCodec.unpackString(in);
		if (name == null) {
			name = "";
		}

		for (int i=0; i<1024; i++) {
			samples[i] = in.getShort();
		}
	}
}
