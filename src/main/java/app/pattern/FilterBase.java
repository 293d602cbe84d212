/*
 * Removes rejected notes from an event list in place; subclasses decide acceptance through
 * accepts, and may consult the toggle bank set here.
 */
package app.pattern;

import app.data.EventBase;
import app.data.NoteEvent;
import app.listeners.EventListener;

import java.util.Iterator;
import java.util.List;

public abstract class FilterBase implements EventListener {
    private ToggleBank toggles;

    public ToggleBank getToggles() {
        return toggles;
    }

    public void setToggles(ToggleBank bank) {
        this.toggles = bank;
    }

    @Override
    public void notifyEvents(List<EventBase> list) {
        // Removing through the iterator keeps the loop valid while the caller's own list shrinks.
        Iterator<EventBase> iterator = list.iterator();
        while (iterator.hasNext()) {
            EventBase event = iterator.next();

            // Only type 1 events are cast and tested; every other event stays.
            if (event.eventType == 1
                    && !accepts((NoteEvent) event)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void filterEvents(List<EventBase> events, List<EventBase> filtered) {

    }

    protected abstract boolean accepts(NoteEvent event);
}
