/*
 * Gathers the events that a playback range [from, to) should emit. It picks the arrangement
 * patterns for the project mode and engine state, follows each PlayEvent in them to an
 * instrument's pattern, keeps the patterns that overlap the range, and copies their note, value
 * and marker events shifted to absolute ticks. collectEvents calls classifyNotes, which splits the
 * overlapping patterns by instrument id, then collectNotes and collectFromClip, then sorts by ppq
 * and appends to the caller's list. The pattern list is cached and rebuilt from onChanged.
 * setProject must be called before the first collect, because rebuildPatterns reads the project.
 */
package app.sequence;

import android.util.SparseArray;

import app.audio.sequencer.AudioEngine;
import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;
import app.core.AppContext;
import app.data.EventBase;
import app.data.PlayEvent;
import app.observer.Listener;
import app.observer.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventCollector implements Listener {

    /**
     * Indexed by instrument id minus 200. It is sized once from the sequencer's instrument count
     * and refilled on every collect.
     */
    private TrackList[] instruments;

    private Config project;

    /**
     * Scratch lists reused across calls; collectEvents clears them both before and after use.
     */
    private List<NoteRef> headNotes = new ArrayList<>();
    private List<NoteRef> tailNotes = new ArrayList<>();

    /**
     * Internal buffer, so the sort only reorders this call's events and never the entries already
     * in the caller's list.
     */
    private List<EventBase> results = new ArrayList<>(10);

    /**
     * One overlapping pattern occurrence: its start tick, the pattern, the channel index taken
     * from the trigger's track, and the instrument id.
     */
    private static class NoteRef {
        public int startTick;
        public PatternTrack pattern;
        int channelIndex;
        int instrumentId;
    }

    /**
     * The arrangement patterns scanned for PlayEvents, kept until rebuildPatterns runs again.
     */
    private List<PatternTrack> patterns = new ArrayList<>();
    private final Sequencer sequencer;

    public EventCollector(Sequencer model) {
        sequencer = model;
    }

    /**
     * Assumes the ids are contiguous from 200; the sequencer's seven instruments, 200..206, fill
     * seven slots.
     */
    private void allocateInstruments() {
        instruments = new TrackList[sequencer.getInstruments().size()];
    }

    /**
     * Runs on every collect, so the array holds the sequencer's current TrackList objects even
     * after Sequencer.reset replaces them. A key at or beyond 200 plus the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private void indexInstruments() {
        SparseArray<TrackList> instruments = sequencer.getInstruments();
        int count = instruments.size();
        for(int i = 0; i < count; i++) {
            int key = instruments.keyAt(i);
            TrackList list = instruments.valueAt(i);
            this.instruments[key - 200] = list;
        }
    }

    /**
     * Mode 1 uses pattern 301 and adds 300 first in SETUP. Mode 2 uses 300 and 302 in SETUP and
     * 303 otherwise. Any other mode adds no pattern.
     */
    private void rebuildPatterns() {
        int mode = AppContext.getInstance().engine.getStateIndex();

        patterns.clear();
        if (project.getMode() == 1) {
            if (mode == AudioEngine.SETUP) {
                patterns.add(sequencer.getPattern(300));
                patterns.add(sequencer.getPattern(301));
            } else {
                patterns.add(sequencer.getPattern(301));
            }
        }
        else if (project.getMode() == 2) {
            if (mode == AudioEngine.SETUP) {
                patterns.add(sequencer.getPattern(300));
                patterns.add(sequencer.getPattern(302));
            } else {
                patterns.add(sequencer.getPattern(303));
            }
        } else {
            Preconditions.check(false);
        }
    }

    public double getBpmAt(int tick) {
        return sequencer.getBpmAt(tick);
    }

    public TimeSignature getTiming() {
        return sequencer.getTiming();
    }

    private void collectTail(int from, int to, List<NoteRef> tailNotes, List<EventBase> results) {

    }

    public void setProject(Config active) {
        this.project = active;
    }

    /**
     * from is inclusive and to is exclusive. The caller's list is only appended to, so its
     * existing entries stay in front of the new ones.
     */
    public void collectEvents(int from, int to, List<EventBase> results) {
        headNotes.clear();
        tailNotes.clear();
        this.results.clear();

        // instruments 200-202 go to headNotes, 203-205 to tailNotes
        classifyNotes(from, to, headNotes, tailNotes);

        // copy the events of the head clips that fall into the range
        collectNotes(from, to, headNotes, this.results);

        collectTail(from, to, tailNotes, this.results);

        // stable sort by PPQ
        Collections.sort(this.results, EventBase.ppqComparator);

        results.addAll(this.results);

        // Clearing again releases the NoteRefs so they are not held between calls.
        headNotes.clear();
        tailNotes.clear();

    }

    private void collectNotes(int from, int to, List<NoteRef> headNotes, List<EventBase> results) {
        // Each head occurrence is expanded on its own, so two triggers of the same pattern yield
        // two sets of copies.
        for (int i = 0; i < headNotes.size(); i++) {
            NoteRef noteRef = headNotes.get(i);
            // noteRef.channelIndex goes into the channel parameter, which becomes each copy's index.
            collectFromClip(noteRef.pattern.timeline, from, to, noteRef.startTick, noteRef.channelIndex, results);
        }
    }

    /**
     * The content spans [start + flags, start + flags + endTime). For example, start 384, flags 0
     * and endTime 384 give [384, 768), which overlaps from 700 to 800 but not a range starting at
     * 768.
     */
    private boolean overlaps(Timeline track, int start, int from, int to) {
        int contentStart = start + track.getFlags(); // offset
        int contentEnd = contentStart + track.getEndTime();
        return from < contentEnd && to > contentStart;
    }

    /**
     * Copies the note, value and marker events (type codes 1, 4 and 256) whose shifted tick,
     * offset + event.ppq, falls in [from, to). Each copy gets that absolute tick as its ppq and
     * the channel in its index.
     */
    private void collectFromClip(
            Timeline track, int from, int to,
            int offset, int channel, List<EventBase> results) {

        int contentEnd = offset + track.getEndTime() + track.getFlags();
        // Clamping drops events past the pattern's end even when the range goes further. With
        // offset 0, endTime 384, flags 0 and to 1000, to becomes 384.
        if (to > contentEnd) {
            to = contentEnd;
        }
        List<EventBase> list = track.getEntries();
        for (int i = 0; i < list.size(); i++) {
            EventBase event = list.get(i);
            int ppq = offset + event.ppq;
            if (from <= ppq && ppq < to) {
                if (event.eventType == 1
                        || event.eventType == 4
                        || event.eventType == 256) {
                    // Cloning leaves the timeline's own events at their pattern-relative ticks.
                    EventBase newEvent = event.clone();
                    newEvent.ppq = ppq;
                    newEvent.index = channel;
                    results.add(newEvent);
                }
            }
        }
    }

    /**
     * Each PlayEvent (type 32) in the active patterns names an instrument and a pattern, and each
     * occurrence that overlaps the range becomes a NoteRef. Ids outside 200..205, such as 206, go
     * into neither list.
     */
    private void classifyNotes(int from, int to, List<NoteRef> headNotes, List<NoteRef> tailNotes) {
        headNotes.clear();
        tailNotes.clear();
        if (instruments == null) {
            // lazy init array
            allocateInstruments();
        }

        indexInstruments();

        // Patterns are built lazily on first use; onChanged rebuilds them afterwards.
        if (patterns.isEmpty()) {
            rebuildPatterns();
        }

        for (int j = 0; j < patterns.size(); j++) {
            PatternTrack pattern = patterns.get(j);
            List<EventBase> list = pattern.timeline.getEntries();
            for (EventBase event : list) {
                if (32 == event.eventType) {
                    // get instrument, trigger
                    PlayEvent timelineEvent = (PlayEvent) event;
                    int ppq = timelineEvent.ppq;

                    // An instrumentId outside the array's range throws here.
                    TrackList track = instruments[timelineEvent.instrumentId - 200];

                    PatternTrack eventTracks = track.getTrack(timelineEvent.patternIndex);
                    Preconditions.check(eventTracks != null);
                    if (eventTracks != null) {
                        if (overlaps(eventTracks.timeline, ppq, from, to)) {
                            NoteRef noteRef = new NoteRef();
                            noteRef.instrumentId = track.getId();
                            noteRef.startTick = ppq;
                            noteRef.pattern = eventTracks;
                            // The trigger's track is a channel id looked up in the sequencer.
                            // Studio triggers use 99, the metronome channel, whose index is 17. An
                            // id with no channel gives null from the SparseArray, and getIndex
                            // then fails.
                            Label channel = sequencer.getChannel(timelineEvent.track);
                            noteRef.channelIndex = channel.getIndex();

                            if (noteRef.instrumentId == 202
                                    || noteRef.instrumentId == 201
                                    || noteRef.instrumentId == 200) {
                                headNotes.add(noteRef);
                            } else if (noteRef.instrumentId == 203
                                    || noteRef.instrumentId == 204
                                    || noteRef.instrumentId == 205) {
                                tailNotes.add(noteRef);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Project event 1 or engine event 4 rebuilds the pattern list, so the next collect uses the
     * patterns for the new mode or engine state; other sources and codes are ignored.
     */
    @Override
    public void onChanged(Observable src, int event, Object obj) {
        if (src == project) {
            if (event == 1) {
                rebuildPatterns();
            }
        }
        else if (src == AppContext.getInstance().engine) {
            if (event == 4) {
                rebuildPatterns();
            }
        }
    }


}
