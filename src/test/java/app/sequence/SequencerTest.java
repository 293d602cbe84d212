/*
 * Builds the default song with a drum channel and checks how a time-signature reset lays out the
 * measure, the metronome pattern and the song's play clips. It then writes a Timeline holding a
 * note and a play event to bytes and reads it back.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.data.EventBase;
import app.data.NoteEvent;
import app.data.PlayEvent;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SequencerTest {

    /** The default song, as AppContext builds it, takes a new time signature as ActivityMain sets it. */
    @Test
    public void defaultSongTakesNewTimeSignature() {
        Sequencer song = Sequencer.create(90);
        PatternLabel drums = new PatternLabel();
        drums.setId(101);
        song.addChannel(drums);

        song.reset(3, 4, 4);
        // Three quarter-note beats of 96 ticks give 288, and the longest event end matches one
        // measure.
        assertEquals(288, song.getMeasureLength());
        assertEquals(288, song.getMaxEventEnd());
        // The first beat is key 36 at velocity 120, and the other two are key 37 at 110, one beat
        // apart.
        assertEquals(" 0/36v120 96/37v110 192/37v110", metronome(song));
        List<EventBase> triggers = song.getPattern(300).timeline.getEntries(); // 256 bars of metronome
        // 256 triggers, the last at 255 * 288 = 73,440 ticks on track 99, the metronome's channel.
        assertEquals("256 " + 255 * 288 + "/99", triggers.size() + " " + triggers.get(255).ppq + "/" + triggers.get(255).track);
        assertSame(drums, song.getChannel(101));
        assertEquals(17, song.getChannel(99).getIndex()); // the metronome
        for (int id : new int[] {301, 302}) {
            PlayEvent play = (PlayEvent) song.getPattern(id).timeline.getEntries().get(0);
            // Patterns 301 and 302 each begin by playing channel 101 with instrument 201.
            assertEquals("101 201", play.track + " " + play.instrumentId);
        }
    }

    private static String metronome(Sequencer song) {
        String s = "";
        for (EventBase e : song.getInstrument(200).getTrack(0).timeline.getEntries()) {
            if (e instanceof NoteEvent) s += " " + e.ppq + "/" + e.track + "v" + ((NoteEvent) e).note;
        }
        return s;
    }

    /** Note and play events read back as written (codes 1 and 32). */
    @Test
    public void timelineReadsBackWhatItWrote() {
        Timeline timeline = new Timeline();
        NoteEvent n = new NoteEvent();
        n.ppq = 96; n.track = 38; n.status = 0x90; n.note = 100; n.channel = 1;
        PlayEvent p = new PlayEvent();
        p.ppq = 384; p.track = 101; p.instrumentId = 201; p.patternIndex = 2;
        timeline.insertSorted(n);
        timeline.insertSorted(p);
        timeline.setEndTime(768);

        Timeline read = new Timeline();
        read.readFrom(ByteBuffer.wrap(timeline.toBytes()).order(ByteOrder.LITTLE_ENDIAN));
        n = (NoteEvent) read.getEntries().get(0);
        p = (PlayEvent) read.getEntries().get(1);
        // Status 0x90 reads back as 144, and insertSorted put the note at 96 before the play event
        // at 384.
        assertEquals("768: 96 38 144 100 1, 384 101 201 2", read.getEndTime() + ": " + n.ppq + " " + n.track + " "
                + n.status + " " + n.note + " " + n.channel + ", " + p.ppq + " " + p.track + " " + p.instrumentId + " " + p.patternIndex);
    }
}
