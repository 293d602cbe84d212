package midifile;

import java.util.List;

import midifile.event.Event;

/**
 * The events of one MIDI track, in file order.
 */
public class Pattern {

    private final List<Event> events;

    public Pattern(List<Event> events) {
        this.events = events;
    }

    public List<Event> getEvents() {
        return events;
    }
}
