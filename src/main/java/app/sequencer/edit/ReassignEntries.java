/*
 * Rebuilds chosen tracks of a timeline from a serialized source: for each from and to pair, events
 * on the target track are deleted and replaced by the source track's events retagged with the
 * target index. The whole timeline is serialized first so undo can restore it from bytes.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.seq.events.EventListUtils;
import app.sequence.Timeline;
import app.sequence.Track;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReassignEntries extends Action {
    private byte[] savedData;
    private Track track;
    private byte[] data;
    private int[] fromIndices;
    private int[] toIndices;

    public ReassignEntries(Track track, byte[] data, int[] fromIndices, int[] toIndices) {
        super(402);
        this.track = track;
        // The arrays are copied, so later changes to the caller's arrays have no effect here.
        this.data = Arrays.copyOf(data, data.length);
        this.fromIndices = Arrays.copyOf(fromIndices, fromIndices.length);
        this.toIndices = Arrays.copyOf(toIndices, toIndices.length);
    }

    @Override
    public void execute() {
        require(toIndices != null);
        require(toIndices.length > 0);
        savedData = track.timeline.toBytes();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The source is parsed into a separate timeline each run, so pairs read the supplied data
        // and not earlier results: from {1, 2} to {2, 3} gives track 3 the data's track 2, not the
        // new track 2.
        Timeline timeline = new Timeline();
        timeline.readFrom(buffer);
        // Extra entries in the longer index array are ignored.
        int length = Math.min(fromIndices.length, toIndices.length);
        // Replace each target track's events with those of its source track.
        for (int i = 0; i < length; i++) {
            int from = fromIndices[i];
            int to = toIndices[i];
            EventListUtils.removeEventsOnTrack(track.timeline.getEntries(), to);
            List<EventBase> events = new ArrayList<>();
            EventListUtils.collectByTrack(timeline.getEntries(), from, events);
            // An empty source leaves the target track with no events.
            if (events.size() > 0) {
                for (EventBase e : events) {
                    e.track = to;
                }
                EventListUtils.insertEvents(track.timeline, events);
            }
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
