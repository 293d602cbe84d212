/*
 * Gives one clip its own pattern by copying the pattern it plays into a new entry of the same
 * instrument. The constructor snapshots the source pattern's bytes and end time and prepares a
 * TrackEntryAction for the instrument. execute runs that action, fills the new entry from the
 * snapshot and repoints the clip; undo repoints the clip first, then undoes the entry.
 */
package app.sequencer.edit;

import app.data.EventBase;
import app.data.PlayEvent;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import app.sequence.Sequencer;
import app.sequence.Track;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Points the clip at position on track to a new pattern of its instrument that holds a copy of
 * the clip's pattern, its events and its length; undo points the clip back and removes the copy.
 */
public class MakeUnique extends Action {
    private final Sequencer song;
    private final PatternTrack view;
    private final int position;
    private final int track;
    private final int patternIndex;
    private final byte[] data;
    private final TrackEntryAction trackEntry = new TrackEntryAction();

    public MakeUnique(Sequencer song, int position, int track, int instrumentId, int patternIndex) {
        super(403);
        this.song = song;
        this.view = song.getPattern(301);
        this.position = position;
        this.track = track;
        this.patternIndex = patternIndex;
        Track source = song.getInstrument(instrumentId).getTrack(patternIndex);
        // The snapshot is taken here, so any change to the source pattern after construction is
        // not copied.
        data = source.timeline.toBytes();
        trackEntry.setSong(song);
        trackEntry.setTrackIndex(instrumentId);
        trackEntry.setValue(source.timeline.getEndTime());
    }

    @Override
    public void execute() {
        trackEntry.execute();
        Track copy = song.getInstrument(trackEntry.getTrackIndex()).getTrack(trackEntry.getEntryId());
        // The new entry is cleared first so that it ends up holding only the copied events, read
        // back in little-endian order.
        copy.timeline.clear();
        copy.timeline.readFrom(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
        // After trackEntry.execute, getEntryId is the index of the new pattern, which the clip now
        // plays.
        pointClip(trackEntry.getEntryId());
    }

    @Override
    public void undo() {
        // The clip is pointed back before the entry is undone, so it never points at a pattern
        // that has been removed.
        pointClip(patternIndex);
        trackEntry.undo();
    }

    private void pointClip(int index) {
        List<EventBase> clips = new ArrayList<>();
        // The first clip at this position and track is changed; if none is found, clips.get(0)
        // throws IndexOutOfBoundsException.
        EventListUtils.collectAtPositionOnTrack(view.timeline.getEntries(), position, track, clips);
        ((PlayEvent) clips.get(0)).patternIndex = index;
        view.notifyListeners(3, clips, null);
    }
}
