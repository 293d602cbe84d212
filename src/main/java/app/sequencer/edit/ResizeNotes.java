/*
 * Lengthens or shortens selected notes by moving only each note-on's paired note-off in time. The
 * note-ons stay put, so the same keys find them again on undo, which moves the note-offs back by
 * the negated offset.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.data.NoteEvent;
import app.seq.events.EventListUtils;
import app.seq.events.NoteSearch;
import app.sequence.PatternTrack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResizeNotes extends Action {
    private PatternTrack view;
    private List<EventListUtils.EventKey> points;
    private int timeOffset;

    public ResizeNotes() {
        super(5);
    }

    private void shiftNotes(int offset) {
        List<EventBase> selected = new ArrayList<>();
        EventListUtils.findEvents(view.timeline, points, selected);

        // Collect the note-off event paired with each selected note-on.
        List<NoteEvent> offEvents = new ArrayList<>(10);
        // Each selected event must be a note-on (status 0x90) whose next event on the same track
        // is a note-off (0x80).
        for (EventBase e : selected) {
            require(e.eventType == 1);
            NoteEvent note = (NoteEvent) e;
            require(note.status == 0x90);
            NoteEvent offPair = NoteSearch.findNextOnSameTrack(view.timeline.getEntries(), note);
            require(offPair != null);
            require(offPair.status == 0x80);
            // All pairs are found before any note-off moves, so each search runs over the
            // unchanged list.
            offEvents.add(offPair);
        }

        // Each note-off is taken out and reinserted to keep ppq order: a note-on at 0 with its
        // note-off at 96 and offset 48 ends at 144, and undo returns it to 96.
        for (NoteEvent e : offEvents) {
            e.ppq += offset;
            view.timeline.getEntries().remove(e);
            view.timeline.insertSorted(e);
        }

        selected.addAll(offEvents);
        // Listeners get the note-ons and moved note-offs together, ordered by ppq.
        Collections.sort(selected, EventBase.ppqComparator);
        view.notifyListeners(3, selected, null);
    }

    public void setView(PatternTrack view) {
        this.view = view;
    }

    public void setPoints(List<EventListUtils.EventKey> points) {
        this.points = points;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public void execute() {
        shiftNotes(timeOffset);
    }

    @Override
    public void undo() {
        shiftNotes(-timeOffset);
    }
}
