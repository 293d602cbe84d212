/*
 * Describes a voice as a mode and an id plus counted index, envelope and name lists, serialised
 * behind the same 8-zero-byte and -1 header as the other state types. write and read must list the
 * fields in the same order, with the id before the mode.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.util.codec.StringCodec;

public class VoiceInfo {

	public int mode;
	public int voiceId;
	public List<Integer> indices = new ArrayList<Integer>();
	public List<ParamBlock> envelopes = new ArrayList<ParamBlock>();
	public List<String> names = new ArrayList<String>();

	public void write(ByteBuffer out) {
        out.put(new byte[8]);
		out.putInt(-1);
		out.putInt(voiceId);
		out.putInt(mode);

		// e.g. two indices and one envelope with no names take 12 + 8 + 4 + 8 + 4 + 128 + 4 = 168
		// bytes.
		out.putInt(indices.size());
		for (Integer i : indices) {
			out.putInt(i);
		}
		
		out.putInt(envelopes.size());
		for (ParamBlock b : envelopes) {
			b.write(out);
		}

		out.putInt(names.size());
		for (String name : names) {
			StringCodec.packString(out, name);
		}

    }

	public void read(ByteBuffer in) {
        byte[] str = new byte[8];
        in.get(str);
        int version = in.getInt();
        
		voiceId = in.getInt();
		mode = in.getInt();
		
		int size = in.getInt();
		indices.clear();
		for (int i=0; i<size; i++) {
			indices.add(in.getInt());
		}

		size = in.getInt();
		envelopes.clear();
		for (int i=0; i<size; i++) {
			ParamBlock block = new ParamBlock();
			block.read(in);
			envelopes.add(block);
		}

		size = in.getInt();
		names.clear();
		for (int i=0; i<size; i++) {
			String name = StringCodec.unpackString(in);
			names.add(name);
		}
	}

	/**
	 * Copies through an 8 KiB buffer, so dest shares no lists with src; a voice whose encoding
	 * exceeds 8 KiB makes write throw.
	 */
	public static void copyVoiceInfo(VoiceInfo dest, VoiceInfo src) {
		ByteBuffer bb = ByteBuffer.allocate(8*1024);
		src.write(bb);
		bb.rewind();
		dest.read(bb);
	}

}
