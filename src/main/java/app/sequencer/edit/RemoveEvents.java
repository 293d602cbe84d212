/*
 * Removes the events at one or more keys from a pattern's timeline, keeping the removed objects so
 * undo can insert them back.
 */
package app.sequencer.edit;

import app.data.EventBase;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import java.util.ArrayList;
import java.util.List;

public class RemoveEvents extends Action {

    private PatternTrack view;
    private List<EventListUtils.EventKey> points;
    private List<EventBase> selectedNotes = new ArrayList<>();

    public RemoveEvents() {
        super(1);
    }

    public void setView(PatternTrack view) {
        this.view = view;
    }

    @Override
    public void undo() {
        EventListUtils.insertEvents(view.timeline, selectedNotes);
        view.notifyListeners(2, selectedNotes, null);
        // The list is emptied only after listeners have been passed it, and execute refills it.
        selectedNotes.clear();
    }

    /**
     * The caller's list is kept by reference, and setPoint later clears and refills that same
     * list.
     */
    public void setPoints(List<EventListUtils.EventKey> points) {
        this.points = points;
    }

    public void setPoint(EventListUtils.EventKey point) {
        if (points == null)
            points = new ArrayList<>();
        points.clear();
        points.add(point);
    }

    public void setPoint(int position, int track) {
        setPoint(new EventListUtils.EventKey(position, track));
    }

    @Override
    public void execute() {
        selectedNotes.clear();
        // Removed events are collected into selectedNotes, which undo inserts back.
        EventListUtils.removeEvents(view.timeline, points, selectedNotes);
        view.notifyListeners(5, selectedNotes, null);
    }
}
