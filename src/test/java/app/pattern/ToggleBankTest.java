package app.pattern;

import static org.junit.Assert.assertEquals;

import app.data.EventBase;
import app.data.MarkerEvent;
import app.data.NoteEvent;
import app.sequence.PatternLabel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mute (advanceCell) and solo (retreatCell) on a drum channel's bank; its IdFilter drops silenced voices' notes. */
@RunWith(RobolectricTestRunner.class)
public class ToggleBankTest {

    @Test
    public void muteAndSoloFilterTheChannelsNotes() {
        PatternLabel label = new PatternLabel(); // a drum channel: 12 voices on keys 36..47
        label.setIndex(3);
        label.setSize(12);
        label.init();
        ToggleBank bank = label.getBank();

        bank.advanceCell(1); // mute voice 1 (key 37)
        check(label, "[9, 2, 9]", " 3:36 3:38 17:37 marker");
        bank.retreatCell(2); // solo voice 2
        check(label, "[1, 2, 12]", " 3:38 17:37 marker");
        bank.retreatCell(1); // solo the muted voice too
        check(label, "[1, 12, 12]", " 3:37 3:38 17:37 marker");
        bank.retreatCell(1);
        bank.retreatCell(2);
        check(label, "[9, 9, 9]", " 3:36 3:37 3:38 17:37 marker");
    }

    /** Voices 0..2 of this channel (index 3), a note on channel 17 and a marker, filtered as the player does. */
    private static void check(PatternLabel label, String states, String played) {
        assertEquals(states, Arrays.toString(Arrays.copyOf(label.getBank().getStates(), 3)));
        List<EventBase> events = new ArrayList<>(List.of(note(3, 36), note(3, 37), note(3, 38), note(17, 37), new MarkerEvent()));
        label.getFilter().notifyEvents(events);
        String s = "";
        for (EventBase e : events) s += " " + (e instanceof NoteEvent ? e.index + ":" + e.track : "marker");
        assertEquals(played, s);
    }

    private static NoteEvent note(int channelIndex, int key) {
        NoteEvent n = new NoteEvent();
        n.index = channelIndex;
        n.track = key;
        return n;
    }
}
