/*
 * Deletes all events on the listed track indices and restores the whole timeline from a byte
 * snapshot on undo.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.seq.events.EventListUtils;
import app.sequence.Track;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class RemoveEntries extends Action {
    private byte[] savedData;
    private Track track;
    private int[] indices;

    public RemoveEntries(Track track, int[] indices) {
        super(403);
        this.track = track;
        // Copied, so later changes to the caller's array have no effect.
        this.indices = Arrays.copyOf(indices, indices.length);
    }

    @Override
    public void execute() {
        require(indices != null);
        // The snapshot is taken before any removal, so undo brings back every deleted track at
        // once.
        savedData = track.timeline.toBytes();
        for (int i = 0; i < indices.length; i++) {
            EventListUtils.removeEventsOnTrack(track.timeline.getEntries(), indices[i]);
        }
        track.notifyListeners(104, null, null);
    }

    @Override
    public void undo() {
        ByteBuffer buffer = ByteBuffer.wrap(savedData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        track.timeline.clear();
        track.timeline.readFrom(buffer);
        track.notifyListeners(104, null, null);
    }
}
