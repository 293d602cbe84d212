package app.seq.events;

import static org.junit.Assert.assertEquals;

import app.data.EventBase;
import app.data.NoteEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The piano roll's filter: which played notes belong to the clips of its pattern. */
public class TrackRangeFilterTest {

    @Test
    public void aNoteInsideTwoOverlappingClipsIsTakenOnce() {
        // two clips of the pattern on channel 5, at 0 and 96, each 192 ticks long
        TrackRangeFilter filter = new TrackRangeFilter(Arrays.asList(
                new EventListUtils.RangeSpec(0, 101, 5), new EventListUtils.RangeSpec(96, 101, 5)), 1);
        filter.setRangeLength(192);
        NoteEvent inBoth = new NoteEvent();
        inBoth.index = 5;
        inBoth.ppq = 100;
        NoteEvent otherChannel = new NoteEvent();
        otherChannel.index = 6;
        otherChannel.ppq = 100;
        List<EventBase> filtered = new ArrayList<>();
        filter.filterEvents(Arrays.<EventBase>asList(inBoth, otherChannel), filtered);
        assertEquals(Arrays.<EventBase>asList(inBoth), filtered);
    }
}
