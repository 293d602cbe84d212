package app.seq.events;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.EventBase;
import app.listeners.EventListener;

/**
 * Keeps masked event types whose index is among the ranges' channel indices and whose ppq falls
 * in [start, start + rangeLength) of some range.
 */
public class TrackRangeFilter implements EventListener {
    private final List<EventListUtils.RangeSpec> ranges;
    private final Set<Integer> channelIndices;
    private final int mask;
    /**
     * Stays 0 until set, which makes every window empty.
     */
    private int rangeLength;

    public TrackRangeFilter(List<EventListUtils.RangeSpec> ranges, int mask) {
        this.ranges = ranges;
        this.mask = mask;

        channelIndices = new HashSet<Integer>();

        for (EventListUtils.RangeSpec range : ranges) {
            // Matched against event.index.
            channelIndices.add(range.channelIndex);
        }
    }

    public void setRangeLength(int length) {
        rangeLength = length;
    }

    @Override
    public void notifyEvents(List<EventBase> events) {

    }

    @Override
    public void filterEvents(List<EventBase> pairs, List<EventBase> filtered) {

        for (int i = 0; i < pairs.size(); ++i) {
            EventBase event = pairs.get(i);

            if ((event.eventType & mask) != 0 && channelIndices.contains(event.index)) {

                for (int i1 = 0; i1 < ranges.size(); ++i1) {
                    int ppq = ranges.get(i1).start;

                    // An event inside two overlapping windows is added once, for the first.
                    if (ppq <= event.ppq && event.ppq < ppq + rangeLength) {
                        filtered.add(event);
                        break;
                    }
                }
            }
        }
    }
}
