/*
 * Holds the song model: arrangement patterns keyed 300..303, seven instrument track lists keyed
 * 200..206, mixer channels keyed by id, tempo, time signature and an undo history. init and reset
 * build fresh pattern and instrument maps. fillPatterns then writes a one-bar metronome pattern
 * for instrument 200 and 256 triggers of it into pattern 300, and reset also places a trigger of
 * instrument 201 in patterns 301 and 302. Query methods derive lengths from these triggers, and
 * EventCollector reads patterns, instruments and channels through the getters.
 */
package app.sequence;

import android.util.SparseArray;

import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;
import app.data.EventBase;
import app.data.MarkerEvent;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.observer.Observable;
import app.sequencer.edit.UndoHistory;

import java.util.ArrayList;
import java.util.List;

public class Sequencer extends Observable {

    private SparseArray<PatternTrack> patterns;
    private SparseArray<TrackList> instruments;
    private SparseArray<Label> channels;
    private UndoHistory history = new UndoHistory(64);

    double bpm = 120.0;
    private TimeSignature timing;

    /**
     * The private constructor already builds the full default model; create only adds the id and
     * tag.
     */
    private Sequencer() {
        initDefault();
    }

    /**
     * Each call replaces channels with a fresh map that ends up holding only the metronome
     * channel, so any channels added earlier are lost.
     */
    private void init(double bpm, int beatsPerMeasure, int ppqPerBeat, int stepTicks) {
        channels = new SparseArray<>();
        patterns = new SparseArray<>();

        // create empty tracks
        {
            // Pattern 300 receives the studio triggers, 301 and 302 receive instrument 201
            // triggers in reset, and 303 starts empty.
            PatternTrack track = new PatternTrack();
            track.setId(301);
            patterns.append(301, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(300);
            patterns.append(300, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(302);
            patterns.append(302, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(303);
            patterns.append(303, track);
        }
        instruments = new SparseArray<>();
        // tags is indexed by seqId - 200, so it needs one entry for each id from 200 to 206, seven
        // in all.
        String tags[] ={"M", "D", "K", "F", "H", "S", "C"};
        for(int seqId = 200, numi = 0; seqId <= 206; seqId++, numi++) {
            TrackList list = TrackList.create(seqId, tags[numi]);
            instruments.append(seqId, list);
        }
        this.bpm = bpm;
        this.timing = new TimeSignature(beatsPerMeasure,ppqPerBeat, stepTicks);
        // timing is set before fillPatterns because that method reads ticksPerBar and
        // ticksPerBeat, and the triggers it writes use channel 99, which addMetronome registers.
        addMetronome();
        fillPatterns();
    }

    public static Sequencer create(int id) {
        Sequencer sequencer = new Sequencer();
        sequencer.setId(id);
        sequencer.setTag("model");
        return sequencer;
    }

    /**
     * Channel 99 with index 17 is the metronome channel. getVisibleChannels leaves it out, and
     * EventCollector maps studio triggers on track 99 to index 17.
     */
    private void addMetronome() {
        PatternLabel metro = new PatternLabel();
        metro.setId(99);
        metro.setIndex(17);
        metro.setTag("Metronome");
        metro.setSize(2);
        addChannel(metro);
    }

    public TrackList getInstrument(int uid) {
        return instruments.get(uid);
    }

    public PatternTrack getPattern(int uid) {
        return patterns.get(uid);
    }

    /**
     * Tempo is global, and the tick argument is ignored.
     */
    public double getBpmAt(int tick) {
        return this.bpm;
    }

    public Label getChannel(int id) { return channels.get(id); }

    public UndoHistory getHistory() {
        return history;
    }

    /**
     * The measure length is the end time of the single pattern triggered in pattern 302. That
     * pattern must hold exactly one PlayEvent, placed at tick 0; otherwise ppqLen stays -1 and
     * fails the check. After reset the trigger points to instrument 201's pattern 0.
     */
    public int getMeasureLength() {
        PatternTrack patternView = getPattern(302);
        int ppqLen = -1;
        if (patternView.timeline.getEntries().size() == 1) {
            EventBase event = patternView.timeline.getEntries().get(0);
            if (32 == event.eventType) {
                PlayEvent play = (PlayEvent) event;
                Preconditions.check(play.ppq == 0);
                TrackList instrument = getInstrument(play.instrumentId);
                PatternTrack track = instrument.getTrack(play.patternIndex);
                ppqLen = track.timeline.getEndTime();
            }
        }
        Preconditions.check(ppqLen != -1);
        return ppqLen;
    }

    // max event end time
    public int getMaxEventEnd() {
        // Returns the largest trigger tick plus pattern end time among pattern 301's triggers, or
        // 0 when there are none. For example, a trigger at 384 of a pattern ending at 384 gives
        // 768.
        Timeline patternView = getPattern(301).timeline;

        int ppqLen = 0;
        for (int i = 0; i < patternView.getEntries().size(); i++) {
            EventBase event = patternView.getEntries().get(i);
            if (event.eventType == 32) {
                PlayEvent play = (PlayEvent) event;
                TrackList instrument = getInstrument(play.instrumentId);
                PatternTrack track = instrument.getOrCreateTrack(play.patternIndex, timing);
                int max = play.ppq + track.timeline.getEndTime();
                if (max > ppqLen) {
                    ppqLen = max;
                }
            }
        }
        return ppqLen;
    }

    public SparseArray<TrackList> getInstruments() {
        return instruments;
    }

    public double getBpm() {
        return bpm;
    }

    public TimeSignature getTiming() {
        return timing;
    }

    public SparseArray<Label> getChannels() {
        return channels;
    }

    /**
     * Returns a new list in ascending id order, since SparseArray keeps its keys sorted, so
     * callers may change it.
     */
    public List<Label> getVisibleChannels() {
        List<Label> visibleChannels = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            Label channel = channels.valueAt(i);
            if (channel.getId() != 99) { // 99 is the metronome channel
                visibleChannels.add(channel);
            }
        }
        return visibleChannels;
    }

    /**
     * Default model: 120 bpm, 4 beats per measure, and 4 for both ppq per beat and step ticks.
     */
    public void initDefault() {
        init(120.0, 4, 4, 4);
    }

    /**
     * Builds instrument 200's pattern 0 as a one-bar click with one note and one marker per beat.
     * The downbeat gets track 36 and note 120, and the other beats get 37 and 110. Pattern 300
     * then gets 256 triggers of that pattern on channel 99, one per bar.
     */
    public void fillPatterns() {
        TrackList instrument200 = getInstrument(200);

        // track 0 - metronome
        PatternTrack track200 = instrument200.newTrack(timing.ticksPerBar, 0);

        for(int ni = 0; ni < timing.numerator; ni++) {
            NoteEvent noteEvent = new NoteEvent();
            // One note per beat; in 4/4 the notes land at 0, 96, 192 and 288.
            noteEvent.ppq = timing.ticksPerBeat * ni;
            // Status 144 (0x90) makes each one a note-on.
            noteEvent.status = 144;
            noteEvent.track = (ni == 0) ? 36 : 37;
            noteEvent.note = (ni == 0) ? 120 : 110;
            noteEvent.channel = 1;
            track200.timeline.insertSorted(noteEvent);

            MarkerEvent markerEvent = new MarkerEvent();
            markerEvent.ppq = timing.ticksPerBeat * ni;
            track200.timeline.insertSorted(markerEvent);
        }

        // trigger all steps
        PatternTrack studioTrack = getPattern(300);
        {
            // Clearing first means a repeated call replaces the 256 triggers instead of adding
            // another set.
            studioTrack.timeline.getEntries().clear();
            for (int i = 0; i < 256; i++) {
                PlayEvent playEvent = new PlayEvent();
                playEvent.track = 99;
                // 256 triggers, one measure apart; in 4/4 they span ppq 0 to 97920.
                playEvent.ppq = timing.ticksPerBar * i;
                playEvent.instrumentId = 200;
                playEvent.patternIndex = 0;
                studioTrack.timeline.insertSorted(playEvent);
            }
        }
    }

    /**
     * Replaces only the timing; existing events keep their tick values.
     */
    public void setTiming(int beats, int ppq, int stepTicks) {
        timing = new TimeSignature(beats, ppq, stepTicks);
    }

    /**
     * Rebuilds patterns, instruments and timing as init does, but keeps channels, bpm and history.
     * It then adds one trigger of instrument 201's pattern 0, on channel 101 at tick 0, to
     * patterns 301 and 302.
     */
    public void reset(int beats, int ppq, int stepTicks) {
        patterns = new SparseArray<>();
        {
            PatternTrack track = new PatternTrack();
            track.setId(301);
            patterns.append(301, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(300);
            patterns.append(300, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(302);
            patterns.append(302, track);
        }
        { PatternTrack track = new PatternTrack();
            track.setId(303);
            patterns.append(303, track);
        }
        instruments = new SparseArray<>();
        String tags[] = {"M", "D", "K", "F", "H", "S", "C"};
        for (int seqId = 200, numi = 0; seqId <= 206; seqId++, numi++) {
            TrackList list = TrackList.create(seqId, tags[numi]);
            instruments.append(seqId, list);
        }
        timing = new TimeSignature(beats, ppq, stepTicks);

        fillPatterns();

        {
            PlayEvent playEvent = new PlayEvent();
            playEvent.track = 101;
            playEvent.ppq = 0;
            playEvent.instrumentId = 201;
            playEvent.patternIndex = 0;
            playEvent.extra = 0;
            getPattern(301).timeline.insertSorted(playEvent);
            // Pattern 302 gets a clone so the two timelines do not share one event object;
            // getMeasureLength reads this trigger.
            getPattern(302).timeline.insertSorted(playEvent.clone());
            getInstrument(201).getOrCreateTrack(0, timing);
        }
    }

    /**
     * Channel ids must be unique, and the check runs before the channel is appended to the
     * id-keyed map.
     */
    public void addChannel(Label mixerChannel) {
        Preconditions.check(channels.get(mixerChannel.getId()) == null);
        channels.append(mixerChannel.getId(), mixerChannel);
    }

    public void setBpm(double bpm) {
        this.bpm = bpm;
    }
}
