/*
 * Finds the next note after a tick position or after a given note, returning null when none
 * follows. Each event visited must have eventType 1 before it is cast to NoteEvent, and the result
 * is the first match in list order.
 */
package app.seq.events;

import java.util.List;

import app.data.EventBase;
import app.data.NoteEvent;

import app.util.codec.Preconditions;

public class NoteSearch {
    public static NoteEvent findNextOnTrack(List<EventBase> events, int ppq, int track) {
        NoteEvent nextNote = null;

        for (EventBase event : events) {
            // Only events up to the match are checked; entries after it are never visited.
            Preconditions.check(1 == event.eventType);

            NoteEvent note = (NoteEvent) event;

            if (note.ppq > ppq && track == note.track) {
                nextNote = note;
                break;
            }
        }

        return nextNote;
    }

    public static NoteEvent findNext(List<EventBase> events, int ppq) {
        NoteEvent nextNote = null;

        for (EventBase event : events) {
            Preconditions.check(1 == event.eventType);

            NoteEvent note = (NoteEvent) event;

            if (note.ppq > ppq) {
                nextNote = note;
                break;
            }
        }

        return nextNote;
    }

    public static NoteEvent findNextOnSameTrack(List<EventBase> events, NoteEvent nextTo) {
        NoteEvent nextNote = null;

        // If nextTo is not in the list, indexOf gives -1 and the scan starts at index 0, covering
        // the whole list.
        int start = events.indexOf(nextTo);

        for(int i=start+1; i < events.size(); ++i) {
            EventBase event = events.get(i);
            Preconditions.check(1 == event.eventType);

            NoteEvent note = (NoteEvent) event;
            if (note.track == nextTo.track) {
                nextNote = note;
                break;
            }
        }

        return nextNote;
    }
}
