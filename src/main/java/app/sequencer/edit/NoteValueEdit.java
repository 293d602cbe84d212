/*
 * Changes the note value of one event found by position and track, remembering the old value so
 * undo can write it back. The event is looked up again on each run rather than held, and listeners
 * get a one-element list holding it.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.data.NoteEvent;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import java.util.ArrayList;
import java.util.List;

public class NoteValueEdit extends Action {

    private PatternTrack view;
    private int previousValue;
    private int newValue;
    private EventListUtils.EventKey target;
    private List<EventBase> notes = new ArrayList<>();

    public NoteValueEdit() {
        super(300);
    }

    public void setView(PatternTrack view) {
        this.view = view;
    }

    @Override
    public void undo() {
        List<EventBase> events = view.timeline.getEntries();
        // Only position and track are passed to the lookup, so changing the note value leaves the
        // event findable by the same key.
        EventBase e = EventListUtils.findEvent(events, target.position, target.track);
        require(e.eventType == 1);
        NoteEvent n = (NoteEvent) e;
        n.note = previousValue;
        notes.clear();
        notes.add(e);
        view.notifyListeners(3, notes, null);
    }

    public void setNewValue(int newValue) {
        this.newValue = newValue;
    }

    public void setTarget(EventListUtils.EventKey target) {
        this.target = target;
    }

    public void setTarget(int position, int track) {
        setTarget(new EventListUtils.EventKey(position, track));
    }

    @Override
    public void execute() {
        List<EventBase> events = view.timeline.getEntries();
        EventBase e = EventListUtils.findEvent(events, target.position, target.track);
        require(e.eventType == 1);
        NoteEvent n = (NoteEvent) e;
        // The old value is read on every execute, so a redo after undo records it again.
        previousValue = n.note;
        n.note = newValue;
        notes.clear();
        notes.add(e);
        view.notifyListeners(3, notes, null);
    }
}
