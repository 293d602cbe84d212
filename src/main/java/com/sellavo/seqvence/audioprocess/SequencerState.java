/*
 * Groups voice infos, levels and mixer state, serialised in one fixed order that read must follow:
 * 8 zero bytes, -1, the counted voice infos, the counted levels, then the mixer's own header and
 * channels.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SequencerState {

	public List<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();
	public List<Level> levels = new ArrayList<Level>();
	public MixerState mixer = new MixerState();

	public void write(ByteBuffer out) {
        out.put(new byte[8]);
		out.putInt(-1);
		out.putInt(voiceInfos.size());
		for (VoiceInfo vi : voiceInfos) {
			vi.write(out);
		}

		out.putInt(levels.size());
		for (Level l : levels) {
			l.write(out);
		}

		mixer.write(out);
	}

	public void read(ByteBuffer in) {
        byte[] str = new byte[8];
        in.get(str);
        int version = in.getInt();

		int size = in.getInt();
		voiceInfos.clear();
		for (int i=0; i<size; i++) {
			VoiceInfo vi = new VoiceInfo();
			vi.read(in);
			voiceInfos.add(vi);
		}

		size = in.getInt();
		levels.clear();
		for (int i=0; i<size; i++) {
			Level l = new Level();
			l.read(in);
			levels.add(l);
		}

		mixer.read(in);
    }
		
	/**
	 * Deep-copies by writing src into a 64 KiB buffer and reading it back into dest, which
	 * rebuilds dest's lists with new objects; state larger than the buffer throws
	 * BufferOverflowException. Both sides use ByteBuffer's default big-endian order, so the two
	 * steps agree.
	 */
	public static void copyState(SequencerState dest, SequencerState src) {
		ByteBuffer bb = ByteBuffer.allocate(64*1024);
		src.write(bb);
		// rewind returns to offset 0, so read starts at the header that write produced.
		bb.rewind();
		dest.read(bb);
	}

}
