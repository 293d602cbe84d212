/*
 * Shifts selected notes in time and pitch, moving each note-on together with its paired note-off
 * so durations stay the same. Execute looks the notes up by key, undo shifts the same event
 * objects back, and both tell listeners which keys to drop and which events now stand in their
 * place.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.data.NoteEvent;
import app.seq.events.EventListUtils;
import app.seq.events.EventRemovalRequest;
import app.seq.events.NoteSearch;
import java.util.ArrayList;
import java.util.List;

public class MoveNotes extends SelectionAction {

    private List<EventBase> affectedNotes = new ArrayList<>();

    private List<EventListUtils.EventKey> originalPoints = new ArrayList<>();

    public MoveNotes() {
        super(4);
    }

    @Override
    public void execute() {
        // Clearing both lists lets a redo after undo start fresh and lets undo's emptiness check
        // pass again.
        affectedNotes.clear();
        originalPoints.clear();
        List<EventBase> events = new ArrayList<>(10);
        EventListUtils.findEvents(view.timeline, points, events);
        for (EventBase e : events) {
            // Each key must name a note-on whose next event on the same track is a note-off; both
            // are moved.
            require(e.eventType == 1);
            NoteEvent note = (NoteEvent) e;
            require(note.status == 0x90);
            NoteEvent offPair = NoteSearch.findNextOnSameTrack(view.timeline.getEntries(), note);
            require(offPair != null);
            require(offPair.status == 0x80);
            affectedNotes.add(note);
            affectedNotes.add(offPair);
        }

        for (EventBase e : affectedNotes) {
            e.ppq += timeOffset;
            e.track += pitchOffset;
        }
        // Entries are re-sorted only when the ppq changed; a pitch-only change skips this. All are
        // taken out before any goes back, so none is placed against one already shifted.
        if (timeOffset != 0) {
            view.timeline.getEntries().removeAll(affectedNotes);
            for (EventBase e : affectedNotes) {
                view.timeline.insertSorted(e);
            }
        }

        // The request pairs the pre-move keys with the note-on events, which already hold their
        // new positions.
        EventRemovalRequest removalRequest = new EventRemovalRequest(points, events);
        view.notifyListeners(4, removalRequest, null);
    }

    @Override
    public void undo() {
        // Undo fills originalPoints itself, so it must follow an execute that cleared it.
        require(originalPoints.isEmpty());
        List<EventBase> events = new ArrayList<>(10);
        for (EventBase e : affectedNotes) {
            require(e.eventType == 1);
            NoteEvent note = (NoteEvent) e;
            if(note.status == 0x90) {
                events.add(note);
                // The key is read before the shift back, so it names where the note sits now: with
                // offsets 96 and 2, a note moved to (96, 62) is recorded there and returns to (0,
                // 60).
                EventListUtils.EventKey k = new EventListUtils.EventKey(note.ppq, note.track);
                originalPoints.add(k);
            }
            e.ppq -= timeOffset;
            e.track -= pitchOffset;
        }

        if (timeOffset != 0) {
            view.timeline.getEntries().removeAll(affectedNotes);
            for (EventBase e : affectedNotes) {
                view.timeline.insertSorted(e);
            }
        }
        EventRemovalRequest removalRequest = new EventRemovalRequest(originalPoints, events);
        view.notifyListeners(4, removalRequest, null);
    }
}
