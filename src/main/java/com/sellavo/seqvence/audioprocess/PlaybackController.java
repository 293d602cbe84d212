/*
 * Delivers events from the render thread to listeners on the timer's thread: each tick drains the
 * engine's outgoing events and notifies listeners with each event's type and the event itself.
 * attachEngine must run before the first tick, because flushItems uses the engine directly.
 */
package com.sellavo.seqvence.audioprocess;

import java.util.ArrayList;
import java.util.List;

import app.protocol.event.EventBase;
import app.observer.Listener;
import app.observer.Observable;
import app.timer.TimerHandler;

public class PlaybackController extends Observable implements TimerHandler.TickListener {

	/**
	 * Reused on each tick and cleared first, so each event is delivered once.
	 */
	List<EventBase> pendingItems = new ArrayList<EventBase>(32);
	AudioEngine engine;
	
	public void attachEngine(AudioEngine engine) {
		super.setId(335282);
		this.engine = engine;
	}

	private void flushItems() {
		pendingItems.clear();
		engine.drainEvents(pendingItems);
		for (EventBase ev : pendingItems) {
			notifyListeners(ev.type, ev, null);
		}
	}

	@Override
	public void onTick() {
		flushItems();
	}

	@Override
	public void addListener(Listener listener) {
		super.addListener(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		super.removeListener(listener);
	}

}
