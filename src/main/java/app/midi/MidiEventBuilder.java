/*
 * Turns the note-on events of all patterns in a project into a Timeline. Each kept event is
 * inserted with insertSorted, and alignEnd is then called with the loop length. Other event types
 * are skipped.
 */
package app.midi;

import app.data.NoteEvent;
import app.sequence.Timeline;

import java.util.List;

import midifile.Pattern;
import midifile.Project;
import midifile.event.Event;
import midifile.event.NoteOnEvent;

public class MidiEventBuilder {
    public static Timeline buildMidiEvents(Project proj, int loopLength) {
        Timeline ret = new Timeline();
        List<Pattern> patterns = proj.getPatterns();
        // trackNum only indexes the pattern list; the event's track comes from the pad number, not
        // from this index.
        for (int trackNum = 0; trackNum < patterns.size(); ++trackNum) {
            for (Event e : patterns.get(trackNum).getEvents()) {
                if (e instanceof NoteOnEvent) {
                    NoteOnEvent source = (NoteOnEvent) e;
                    NoteEvent noteEvent = new NoteEvent();
                    // Every note is a note-on: status 12 * 12 = 144.
                    noteEvent.status = 12 * 12;
                    // The position is cast to int, so any fractional part is dropped.
                    noteEvent.ppq = (int) source.getPosition();
                    noteEvent.track = source.getPad();
                    noteEvent.note = source.getVelocity();
                    noteEvent.channel = 1;
                    // keep only pads 36..47 that start within the loop
                    if (36 <= noteEvent.track
                            && noteEvent.track < 48
                            && noteEvent.ppq < loopLength * 4) {
                        ret.insertSorted(noteEvent);
                    }
                }
            }
        }
        // alignEnd runs once, after every pattern has been scanned, so it sees the full set of
        // kept events.
        ret.alignEnd(loopLength);
        return ret;
    }
}
