/*
 * Replaces a track's timeline with one parsed from given bytes, or with an empty one a bar long
 * when none are given, after serializing the current timeline so undo can put it back. Each
 * direction assigns a new timeline object to the track and then notifies the song and the track.
 */
package app.sequencer.edit;

import app.util.codec.TimeSignature;
import app.sequence.Sequencer;
import app.sequence.Timeline;
import app.sequence.Track;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RestoreState extends Action {

    private byte[] savedState;
    private Track track;
    private Sequencer song;
    private byte[] initialState;

    public RestoreState(Track track, Sequencer song, byte[] initialState) {
        super(401);
        this.track = track;
        this.song = song;
        // The byte array is kept by reference, not copied.
        this.initialState = initialState;
    }

    @Override
    public void execute() {
        savedState = track.timeline.toBytes();
        if (initialState != null) {
            ByteBuffer buffer = ByteBuffer.wrap(initialState);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            Timeline timeline = new Timeline();
            timeline.readFrom(buffer);
            // The track gets a new timeline object, so code holding the old one keeps seeing the
            // old contents.
            track.timeline = timeline;
            song.notifyListeners(4, null, null);
            track.notifyListeners(1, null, null);
        } else {
            TimeSignature config = song.getTiming();
            track.timeline = new Timeline();
            track.timeline.setEndTime(config.ticksPerBar);
            song.notifyListeners(4, null, null);
            track.notifyListeners(1, null, null);
        }
    }

    @Override
    public void undo() {
        // Without a prior execute there is no snapshot and undo changes nothing.
        if (savedState != null) {
            ByteBuffer buffer = ByteBuffer.wrap(savedState);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            Timeline timeline = new Timeline();
            timeline.readFrom(buffer);
            track.timeline = timeline;
            song.notifyListeners(4, null, null);
            track.notifyListeners(1, null, null);
        }
    }
}
