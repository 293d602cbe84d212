/*
 * Holds up to 32 tracks in fixed slots; each track's id is its slot, and its tag is the list tag
 * followed by slot plus one. create fills slot 31 with a track of end time 32 tagged P. Tracks go
 * into the lowest free slot, a chosen slot, or wrap a given timeline; newTrack and
 * newTrackWithSequence overwrite whatever held that slot.
 */
package app.sequence;

import android.util.SparseArray;

import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;
import app.observer.Observable;

/**
 * An array of tracks
 */
public class TrackList extends Observable {
    private Track[] slots;

    private TrackList() {
        slots = new Track[32];
    }

    public static TrackList create(int id, String tag) {
        TrackList list = new TrackList();

        // The tag must be set before newTrack, which builds each track tag from it.
        list.setId(id);
        list.setTag(tag);

        Track track = list.newTrack(32, 31);
        // Replaces the default tag, the list tag plus 32.
        track.setTag("P");

        return list;
    }

    private int findFreeSlot() {
        int index = -1;

        for (int i = 0; i < 32; i++) {
            if (slots[i] == null) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns null when all 32 slots are taken.
     */
    public Track addTrack(int duration) {
        Track track;

        int slot = findFreeSlot();

        if (slot != -1) {
            track = newTrack(duration, slot);
        } else {
            track = null;
        }

        return track;
    }

    public Track getTrack(int slot) {
        return slots[slot];
    }

    /**
     * An empty slot returns null; a slot outside 0 to 31 throws ArrayIndexOutOfBoundsException.
     */
    public Track removeTrack(int slot) {
        Track track = slots[slot];

        slots[slot] = null;

        return track;
    }

    /**
     * Keys are slot numbers, appended in ascending order as SparseArray.append expects.
     */
    public SparseArray<Track> toSparseArray() {
        SparseArray<Track> array = new SparseArray<>();

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                array.append(i, slots[i]);
            }
        }

        return array;
    }

    /**
     * Only an empty slot gets a new track, with its own timeline one measure long.
     */
    public Track getOrCreateTrack(int slot, TimeSignature config) {
        Track track;

        if (slots[slot] == null) {
            track = newTrack(config.ticksPerBar, slot);
        } else {
            track = slots[slot];
        }

        return track;
    }

    public Track newTrack(int endTime, int slot) {

        Preconditions.check(slot >= 0 && slot < 32);

        Track track = new Track();

        track.setId(slot);
        track.timeline.setEndTime(endTime);
        track.setTag(getTag() + (slot + 1));

        slots[slot] = track;

        return track;
    }

    public Track newTrackWithSequence(Timeline timeline, int slot) {

        Preconditions.check(slot >= 0 && slot < 32);

        Track track = new Track();

        track.setId(slot);
        // The given timeline object is shared by reference, so later changes through either holder
        // show in both.
        track.timeline = timeline;
        track.setTag(getTag() + (slot + 1));

        slots[slot] = track;

        return track;
    }
}
