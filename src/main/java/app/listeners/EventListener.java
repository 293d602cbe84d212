package app.listeners;

import app.data.EventBase;

import java.util.List;

/**
 * Receives events in batches, either filtering one list in place or adding the events that pass to a second list.
 */
public interface EventListener {
    void notifyEvents(List<EventBase> events);
    void filterEvents(List<EventBase> events, List<EventBase> filtered);
}
