package app.listeners;

import app.data.EventBase;

import java.util.List;

/**
 * Receives events in batches, either one list or a present and future pair.
 */
public interface EventListener {
    void notifyEvents(List<EventBase> events);
    void notifyEventPairs(List<EventBase> presentEvents, List<EventBase> futureEvents);
}
