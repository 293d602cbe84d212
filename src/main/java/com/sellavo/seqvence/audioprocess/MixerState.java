/*
 * Serialises the mixer's channel list as 8 zero bytes, the int -1, a count, then 12 bytes per
 * channel; e.g. four channels take 16 + 48 = 64 bytes.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MixerState {

	public List<ChannelState> channels = new ArrayList<ChannelState>();

	public void write(ByteBuffer out) {
        out.put(new byte[8]);
		out.putInt(-1);
		out.putInt(channels.size());
		for (ChannelState s : channels) {
			s.write(out);
		}
	}

	/**
	 * read skips the 8 bytes, reads the following int into version, then replaces the list with
	 * the counted entries.
	 */
	public void read(ByteBuffer in) {
        byte[] str = new byte[8];
        in.get(str);
        int version = in.getInt();

		this.channels.clear();
		int size = in.getInt();
		for (int i=0; i<size; i++) {
			ChannelState state = new ChannelState();
			state.read(in);
			channels.add(state);
		}
	}
}
