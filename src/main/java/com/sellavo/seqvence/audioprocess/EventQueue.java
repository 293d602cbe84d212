/*
 * Hands events between caller threads and the render thread. Callers add sequencer events; the
 * render loop pulls the ones due in each block with collectEvents and publishes the frame
 * position, the timestamp and its own output events, which callers fetch with drainOutgoing. The
 * event list, the outgoing list, position, timestamp and name are guarded by lock, while the
 * paused, rendering and stop flags are volatile and set without it.
 */
package com.sellavo.seqvence.audioprocess;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.data.EventBase;
import app.util.codec.Preconditions;

public class EventQueue {

	private volatile boolean paused = false;
	private volatile boolean rendering = false;
	private volatile boolean stopRequested = false;
	private volatile long position = 0;
	private volatile long timestamp = System.currentTimeMillis();
	private volatile String currentName;
	private final Object lock = new Object();

	/**
	 * Callers keep this list in ascending absFramePos order, apart from flags == 1 events, because
	 * collectEvents only ever inspects the head.
	 */
	private LinkedList<EventBase> events = new LinkedList<EventBase>();
	private List<app.protocol.event.EventBase> outgoing = new ArrayList<app.protocol.event.EventBase>(32);

	public void setRendering(boolean render) {
		rendering = render;
	}

	public void setStopRequested(boolean stop) {
		stopRequested = stop;
	}

	public long getTimestamp() {
		synchronized (lock) {
			return timestamp;
		}
	}

	public void setPaused(boolean pause) {
		paused = pause;
	}

	public boolean isRendering() {
		return rendering;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPosition(long pos) {
		synchronized (lock) {
			position = pos;
		}
	}

	public long getPosition() {
		synchronized (lock) {
			return position;
		}
	}

	public String getCurrentName() {
		synchronized (lock) {
			return currentName;
		}
	}

	public void queueOutgoing(List<app.protocol.event.EventBase> events) {
		synchronized (lock) {
			outgoing.addAll(events);
		}
	}

	public void addEvent(EventBase ev) {
		synchronized (lock) {
			insertEvent(ev);
		}
	}

	public void setTimestamp(long timeInMilliSeconds) {
		synchronized (lock) {
			timestamp = timeInMilliSeconds;
		}
	}

	// events with flags == 1 go in front of the first event whose flags are 0
	private void insertEvent(EventBase ev) {
		// Such an event loses its frame position; e.g. with flags [1,1,0,0] it is inserted at
		// index 2, and if no event has flags 0 it goes to the end.
		if (1 == ev.flags) {
			ev.absFramePos = -1;
			if (events.size() == 0) {
				events.add(ev);
			}
			else {
				int i=0;
				for (; i<events.size() && (events.get(i).flags != 0); ++i) {/**/}
				events.add(i, ev);
			}
		}
		else {
			events.add(ev);
		}
	}

	public void onPlaybackEnded(boolean state) {
	}

	public void collectEvents(long framePos, long target, List<EventBase> pendingItems) {
		synchronized (lock) {
			// Consumes events from the head until one lies at or beyond target; e.g. for window
			// [1000, 2010) a head at 500 with flags 0 is dropped, one at -1 with flags 1 is
			// stamped 1000 and delivered, one at 1500 is delivered, and one at 2010 stops the
			// loop.
			boolean finish = false;
			while (!finish && !events.isEmpty()) {
				EventBase ev = events.element();
				if (framePos <= ev.absFramePos && ev.absFramePos < target) {
					pendingItems.add(ev);
					events.remove();
				}
				else if (ev.absFramePos < framePos) {
					// Flags 1 events, to which insertEvent gave position -1, always land here and
					// are delivered at the block's first frame rather than dropped.
					if (1 == ev.flags) {
						ev.absFramePos = framePos;
						pendingItems.add(ev);
					}
					events.remove();
				}
				else if (target <= ev.absFramePos) {
					finish = true;
				}
				else {
					// When framePos < target the branches above cover every position, so this line
					// is reached only for an inverted window.
					Preconditions.check(false);
				}
			}
		}
	}

	public void addEvents(List<EventBase> src) {
		synchronized (lock) {
			for (EventBase ev : src) {
				insertEvent(ev);
			}
		}
	}

	public void clearEvents() {
		synchronized (lock) {
			events.clear();
		}
	}

	/**
	 * Moves the events rather than copying them, so each output event reaches a single caller.
	 */
	public void drainOutgoing(List<app.protocol.event.EventBase> dest) {
		synchronized (lock) {
			dest.addAll(outgoing);
			outgoing.clear();
		}
	}

}
