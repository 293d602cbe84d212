/*
 * Places a clip by creating a new track entry for an instrument and then inserting a play event
 * that refers to it, composing two smaller actions. Undo reverses both in the opposite order.
 */
package app.sequencer.edit;

import app.data.EventBase;
import app.data.PlayEvent;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import app.sequence.Sequencer;
import java.util.ArrayList;
import java.util.List;

public class PlaceClip extends Action {

    public EventListUtils.EventKey point;
    public TrackEntryAction trackEntry = new TrackEntryAction();
    public InsertEvents insertEvents = new InsertEvents();

    public PlaceClip() {
        super(201);
    }

    public void setSong(Sequencer song) {
        trackEntry.setSong(song);
    }

    public void setTrackIndex(int trackIndex) {
        trackEntry.setTrackIndex(trackIndex);
    }

    public void setValue(int value) {
        trackEntry.setValue(value);
    }

    @Override
    public void undo() {
        // Reverses execute's order: the play event goes first, then the track entry it refers to.
        insertEvents.undo();
        trackEntry.undo();
    }

    public void setPoint(EventListUtils.EventKey point) {
        this.point = point;
    }

    public void setPattern(PatternTrack pattern) {
        insertEvents.setView(pattern);
    }

    @Override
    public void execute() {
        // The entry must exist first, since its id is stored in the play event below.
        trackEntry.execute();
        PlayEvent e = new PlayEvent();
        e.ppq = point.position;
        e.track = point.track;
        e.instrumentId = trackEntry.getTrackIndex();
        e.patternIndex = trackEntry.getEntryId();
        List<EventBase> notes = new ArrayList<>();
        notes.add(e);

        insertEvents.setNotes(notes);
        insertEvents.execute();
    }
}
