/*
 * Builds a fresh song for each edit action, seeds the drum track with three note events, then runs
 * the action through the track's undo history. It compares a text snapshot after execute, after
 * undo and after redo. state() joins the track's end time, its events, pattern 301's clip events
 * and the end time of track slot 1, so one string also shows side effects on other parts of the
 * song. check() rebuilds song and track on every call, so no case sees another's edits.
 */
package app.sequencer.edit;

import static org.junit.Assert.assertEquals;

import app.data.EventBase;
import app.data.NoteEvent;
import app.seq.events.EventListUtils.EventKey;
import app.sequence.Sequencer;
import app.sequence.Track;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every edit action, set up as its tool or fragment does, through UndoHistory: execute, undo to the start, redo. */
@RunWith(RobolectricTestRunner.class)
public class UndoHistoryTest {
    private Sequencer song;
    private Track track; // the drum pattern: instrument 201, slot 0, played from pattern 301

    @Test
    public void eachActionUndoesAndRedoes() {
        // notes is the seeded track as state() prints it: key 36 on at 0 and off at 47, and key 37
        // on at 96. plain is the untouched rest: pattern 301 holds one event at 0 for 101, and
        // slot 1 is empty.
        String notes = "0/36v100 47/36v0 96/37v100", plain = " | 0/101 | -";
        check(() -> { var a = new InsertEvents(); a.setView(track); a.setNotes(List.of(note(120, 38, 90))); return a; },
                "384: " + notes + " 120/38v90" + plain);
        check(() -> { var a = new RemoveEvents(); a.setView(track); a.setPoint(96, 37); return a; },
                "384: 0/36v100 47/36v0" + plain);
        // Both events of key 36 move by 120 ticks and 2 keys: 0/36 becomes 120/38 and 47/36
        // becomes 167/38, sorted after the untouched 96/37.
        check(() -> { var a = new MoveSelection(); a.setView(track); a.setPoints(List.of(new EventKey(0, 36), new EventKey(47, 36))); a.setTimeOffset(120); a.setPitchOffset(2); return a; },
                "384: 96/37v100 120/38v100 167/38v0" + plain);
        // Only the note-on is named, yet its off moves with it: 0 + 192 = 192 and 47 + 192 = 239,
        // both on key 38.
        check(() -> { var a = new MoveNotes(); a.setView(track); a.setPoints(List.of(new EventKey(0, 36))); a.setTimeOffset(192); a.setPitchOffset(2); return a; },
                "384: 96/37v100 192/38v100 239/38v0" + plain);
        // Only the off moves, 47 + 72 = 119; the start stays at 0.
        check(() -> { var a = new ResizeNotes(); a.setView(track); a.setPoints(List.of(new EventKey(0, 36))); a.setTimeOffset(72); return a; },
                "384: 0/36v100 96/37v100 119/36v0" + plain);
        // Only the velocity at 96 on key 37 changes, from 100 to 60.
        check(() -> { var a = new NoteValueEdit(); a.setView(track); a.setTarget(96, 37); a.setNewValue(60); return a; },
                "384: 0/36v100 47/36v0 96/37v60" + plain);
        // The offset lengthens the drum track's end from 384 to 480 = 384 + 96, while pattern
        // 301's clip event stays as it was.
        check(() -> { var a = new ResizeClips(); a.setSong(song); a.setPattern(song.getPattern(301)); a.setPoints(List.of(new EventKey(0, 101))); a.setOffset(96); return a; },
                "480: " + notes + plain);
        // Value 192 fills slot 1 with a track that ends at 192, where the snapshot printed "-"
        // before.
        check(() -> { var a = new TrackEntryAction(); a.setSong(song); a.setTrackIndex(201); a.setValue(192); return a; },
                "384: " + notes + " | 0/101 | 192");
        // This action does two things, and undo must reverse both: it fills slot 1 and adds a clip
        // event at 384 for 101 to pattern 301.
        check(() -> { var a = new PlaceClip(); a.setSong(song); a.setTrackIndex(201); a.setValue(192);
                    a.setPoint(new EventKey(384, 101)); a.setPattern(song.getPattern(301)); return a; },
                "384: " + notes + " | 0/101 384/101 | 192");
        // With a null state the track loses all its events but keeps its end time of 384.
        check(() -> new RestoreState(track, song, null), "384:" + plain);
        // A length of 2 doubles the end time from 384 to 768.
        check(() -> new ChangePatternLength(track, song, 2, RuntimeEnvironment.getApplication()), "768: " + notes + plain);
        // Removing row 36 drops both its on and its off event.
        check(() -> new RemoveEntries(track, new int[] {36}), "384: 96/37v100" + plain);
        // toBytes runs inside the supplier, after check has seeded the track, so the action gets
        // the seeded timeline; key 36's own events are replaced by a copy of 96/37.
        check(() -> new ReassignEntries(track, track.timeline.toBytes(), new int[] {37}, new int[] {36}), // row 37 copied to 36
                "384: 96/36v100 96/37v100" + plain);
    }

    /**
     * start is captured after seeding but before the supplier runs. Actions that read the track
     * when built therefore see the seeded events, and undo must bring back exactly that string.
     */
    private void check(Supplier<Action> make, String after) {
        song = Sequencer.create(90);
        song.reset(4, 4, 4);
        // state() reads slot 1 of the same instrument as the slot an action may add.
        track = song.getInstrument(201).getTrack(0);
        NoteEvent off = note(47, 36, 0); // a note-on (0x90) and its note-off (0x80), then a drum step
        off.status = 0x80;
        for (NoteEvent n : new NoteEvent[] {note(0, 36, 100), off, note(96, 37, 100)}) track.timeline.insertSorted(n);
        String start = state();
        Action action = make.get();
        UndoHistory history = track.getHistory();
        history.executeAndRecord(action);
        assertEquals(after, state());
        history.undo();
        assertEquals(start, state());
        history.redo();
        assertEquals(after, state());
    }

    /** Drum pattern end: its notes ppq/key v velocity | pattern 301 | length of a new pattern in slot 1. */
    private String state() {
        // getTrack(1) is null until an action creates it; the snapshot prints it as "-".
        Track added = song.getInstrument(201).getTrack(1);
        return track.timeline.getEndTime() + ":" + events(track.timeline.getEntries()) + " |"
                + events(song.getPattern(301).timeline.getEntries()) + " | " + (added == null ? "-" : added.timeline.getEndTime());
    }

    private static String events(List<EventBase> list) {
        String s = "";
        // Only NoteEvents get the "v" suffix, so pattern 301's clip events print as ppq/track
        // alone.
        for (EventBase e : list) s += " " + e.ppq + "/" + e.track + (e instanceof NoteEvent ? "v" + ((NoteEvent) e).note : "");
        return s;
    }

    /**
     * Status 0x90 is a note-on, and the velocity goes in the field named note.
     */
    private static NoteEvent note(int ppq, int key, int velocity) {
        NoteEvent n = new NoteEvent();
        n.ppq = ppq; n.track = key; n.status = 0x90; n.note = velocity;
        return n;
    }
}
