/*
 * Finds, collects, removes, inserts and copies sequencer events by tick position (ppq) and track.
 * Several scans stop at the first event past the target position, so they assume lists sorted by
 * ascending ppq. findEvent also requires at most one event per position and track, and the
 * timeline-based helpers build on it.
 */
package app.seq.events;

import android.util.Log;

import app.data.EventBase;
import app.sequence.Timeline;
import app.util.codec.Preconditions;

import java.util.Iterator;
import java.util.List;

public class EventListUtils {

    /**
     * Addresses one event by its ppq position and track, as findEvent matches them.
     */
    public static class EventKey {
        public int position;
        public int track;

        public EventKey(int position, int track) {
            this.position = position;
            this.track = track;
        }
    }

    /**
     * Marks a window start and a channel index. The window length comes from
     * TrackRangeFilter.setRangeLength.
     */
    public static class RangeSpec {
        public int start;
        public int channelIndex;

        /**
         * The track argument is not stored.
         */
        public RangeSpec(int start, int track, int channelIndex) {
            this.start = start;
            this.channelIndex = channelIndex;
        }
    }


    /**
     * Stops at the first event past the position. With ppqs 0, 96, 96, 192 and position 96, it
     * adds both 96 events and never reads 192.
     */
    public static void collectAtPosition(List<EventBase> events, int position, List<EventBase> out) {
        for (int i = 0; i < events.size(); ++i) {
            EventBase event = events.get(i);
            int ppq = event.ppq;

            if (ppq > position) {
                break;
            }

            if (ppq == position) {
                out.add(event);
            }
        }
    }

    public static void collectAtPositionOnTrack(List<EventBase> events, int position, int track, List<EventBase> out) {
        for (int i = 0; i < events.size(); ++i) {
            EventBase event = events.get(i);
            int ppq = event.ppq;

            if (ppq > position) {
                break;
            }

            if (ppq == position && event.track == track) {
                out.add(event);
            }
        }
    }

    /**
     * Scans the whole list, because track order is unrelated to ppq order.
     */
    public static void collectByTrack(List<EventBase> events, int track, List<EventBase> out) {
        for (int i = 0; i < events.size(); ++i) {
            EventBase event = events.get(i);
            if (event.track == track) {
                out.add(event);
            }
        }
    }

    /**
     * Every key must match an event. A missing one fails the precondition check instead of being
     * skipped.
     */
    public static void findEvents(Timeline timeline, List<EventKey> keys, List<EventBase> out) {

        for (EventKey key : keys) {
            EventBase evFound = findEvent(timeline.getEntries(), key.position, key.track);

            Preconditions.check(evFound != null);

            out.add(evFound);
        }
    }

    // remove the events found for the keys from the timeline and add them to list
    public static void removeEvents(Timeline timeline, List<EventKey> keys, List<EventBase> out) {
        for (EventKey key : keys) {
            EventBase evFound = findEvent(timeline.getEntries(), key.position, key.track);
            // Unlike findEvents, a key with no match is logged and skipped rather than failing.
            if (evFound != null) {
                timeline.getEntries().remove(evFound);
                out.add(evFound);
            } else {
                Log.w("SeqUtils", "removeEvents: evFound is null");
            }
        }
    }

    // remove entries of the track in range [start, end)
    public static void removeEventsInRange(List<EventBase> events, int start, int end, int track) {
        // The iterator's remove is used because removing through the list during a for-each loop
        // throws ConcurrentModificationException. The range is half-open: start 96 and end 192
        // removes ppq 96 but keeps 192.
        for(Iterator<EventBase> i = events.iterator(); i.hasNext(); ) {
            EventBase event = i.next();
            int ppq = event.ppq;

            if (event.track == track) {
                if (start <= ppq && ppq < end) {
                    i.remove();
                }
            }
        }
    }

    public static void removeEventsOnTrack(List<EventBase> events, int track) {
        for(Iterator<EventBase> i = events.iterator(); i.hasNext(); ) {
            EventBase event = i.next();
            if (event.track == track) {
                i.remove();
            }
        }
    }

    public static void insertEvents(Timeline timeline, List<EventBase> events) {
        for (EventBase event : events) {
            // An event whose position and track are already taken is logged and left out, so
            // existing events are never replaced.
            EventBase evFound = findEvent(timeline.getEntries(), event.ppq, event.track);
            if (evFound == null) {
                timeline.insertSorted(event);
            } else {
                Log.w("SeqUtils", "insertEvents: evFound is not null, " + evFound);
            }
        }
    }

    // add copies of the events found for the keys to list
    public static void cloneEvents(Timeline timeline, List<EventKey> keys, List<EventBase> out) {
        for (EventKey key : keys) {
            EventBase evFound = findEvent(timeline.getEntries(), key.position, key.track);
            Preconditions.check(evFound != null);

            out.add(evFound.clone());
        }
    }


    /**
     * Returns null and leaves the list as it is when nothing matches.
     */
    public static EventBase takeEvent(List<EventBase> events, int position, int track) {
        EventBase evFound = findEvent(events, position, track);
        if (evFound != null) {
            events.remove(evFound);
        }
        return evFound;
    }

    public static EventBase findEvent(List<EventBase> events, int position, int track) {
        EventBase evFound = null;

        // more than one match at the same position and track is an error
        int count = 0;

        for (int i = 0; i < events.size(); ++i) {
            EventBase event = events.get(i);
            final int ppq = event.ppq;

            // The early break relies on ascending ppq order. In an out-of-order list, a match can
            // be hidden behind a larger ppq.
            if (ppq > position) {
                break;
            }

            if (ppq == position && event.track == track) {
                evFound = event;
                ++count;
            }
        }

        // Since at most one match is allowed, evFound is that match or null.
        Preconditions.check(count <= 1);

        return evFound;
    }
}
