/*
 * Inserts a prepared list of events into a pattern's timeline and removes them again on undo,
 * finding them by position and track keys taken when the list was set.
 */
package app.sequencer.edit;

import app.data.EventBase;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import java.util.ArrayList;
import java.util.List;

public class InsertEvents extends Action {
    private List<EventBase> notes;
    private PatternTrack view;
    private List<EventListUtils.EventKey> points = new ArrayList<>(5);

    public InsertEvents() {
        super(0);
    }

    /**
     * Keys are appended to points, not replaced, and take each event's position and track as they
     * are at this call.
     */
    public void setNotes(List<EventBase> notes) {
        this.notes = notes;
        for (EventBase e : notes)
            points.add(new EventListUtils.EventKey(e.ppq, e.track));
    }

    @Override
    public void undo() {
        ArrayList<EventBase> removed = new ArrayList<>(10);
        // Removal looks only at the keys built in setNotes.
        EventListUtils.removeEvents(view.timeline, points, removed);
        view.notifyListeners(5, removed, null);
    }

    public void setView(PatternTrack view) {
        this.view = view;
    }

    @Override
    public void execute() {
        EventListUtils.insertEvents(view.timeline, notes);
        view.notifyListeners(2, notes, null);
    }
}
