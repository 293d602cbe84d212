/*
 * Converts events between Java objects and the byte buffers exchanged with the native engine, each
 * buffer holding a count followed by each event's own encoding.
 */
package com.sellavo.seqvence.audioprocess;

import java.nio.ByteBuffer;
import java.util.List;

import app.data.EventBase;
import app.protocol.event.EventLoaderResult;
import app.protocol.event.EventSamplerChanged;
import app.util.codec.Preconditions;

public class EventCodec {

	public static void writeEvents(List<EventBase> events, ByteBuffer bb) {
		// clear resets the position to 0, so the backing array starts with the count when it is
		// passed to Process.
		bb.clear();
		bb.putInt(events.size());
		for (EventBase ev : events) {
			ev.write(bb);
		}
	}

	public static void readEvents(ByteBuffer bb, List<app.protocol.event.EventBase> events) {
		int sz = bb.getInt();
		for (int i = 0; i<sz; ++i) {
			// Each incoming event starts with a type tag: 1 decodes an EventLoaderResult, 2 an
			// EventSamplerChanged, and 0 or any other tag reaches Preconditions.check(false).
			int type = bb.getInt();
			switch (type) {
				case 0:
					Preconditions.check(false);
					break;
				case 1:
					EventLoaderResult erc = new EventLoaderResult();
					erc.unpack(bb);
					events.add(erc);
					break;
				case 2:
					EventSamplerChanged esc = new EventSamplerChanged();
					esc.unpack(bb);
					events.add(esc);
					break;
				default:
					Preconditions.check(false);
					break;
			}
		}
	}
	
}
