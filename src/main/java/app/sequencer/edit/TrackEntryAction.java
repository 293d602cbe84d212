package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.observer.Observable;
import app.sequence.Sequencer;

public class TrackEntryAction extends Action {
    private Sequencer song;
    private int trackIndex;
    private int value;

    /**
     * -1 marks that no entry has been created yet.
     */
    private int entryId = -1;

    public TrackEntryAction() {
        super(200);
    }
    public void setSong(Sequencer song) {
        this.song = song;
    }
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public int getEntryId() {
        return entryId;
    }
    public int getTrackIndex() { return trackIndex; }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void undo() {
        Observable t = song.getInstrument(trackIndex).removeTrack(entryId);
        // The entry removed by id must report that same id; redo puts it back in that slot.
        require(t.getId() == entryId);

        song.getInstrument(trackIndex).notifyListeners(2, t.getId(), null);
    }

    @Override
    public void execute() {
        // The first run creates the entry; later runs reuse its id.
        if (-1 == entryId) {
            entryId = song.getInstrument(trackIndex).addTrack(value).getId();
        } else {
            // Redo puts the saved id back at value, so events that stored it keep pointing at the
            // same entry.
            song.getInstrument(trackIndex).newTrack(value, entryId);
        }

        song.getInstrument(trackIndex).notifyListeners(0, entryId, null);
    }
}
