/*
 * Schedules sequencer events ahead of an audio clock. On each timer tick the current transport
 * state reads the clock, moves the played origin up to it, and has fillBuffers lay out tick times
 * half a second ahead in sample buffers. fillBuffers then collects the score's events for those
 * ticks, stamps each with a clock frame and a millisecond time, passes them to listeners and sorts
 * them, and flushOutput hands them to the audio engine and the note queue. PauseState and
 * PlayState call these package-private steps in a fixed order and switch between each other
 * through setMode, while syncWithSettings takes the loop bounds and song end from the model and
 * transport settings.
 */
package app.sequencer;

import app.core.AppContext;
import app.data.EventBase;
import app.data.StepsEvent;
import app.listeners.EventListener;
import app.observer.Listener;
import app.observer.Observable;
import app.sequence.Config;
import app.sequence.EventCollector;
import app.timer.TimerHandler;
import app.ui.NoteQueue;
import app.util.codec.TimeSignature;
import app.util.codec.ItemList;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.audioprocess.AudioEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Sequencer extends Observable implements
        TimerHandler.TickListener, Listener {

    /**
     * Each scheduled batch goes to these listeners in list order, and when a filter is set it sits
     * at index 0.
     */
    private List<EventListener> eventListeners;
    private EventListener filter;

    // timing
    private int mode;
    /**
     * Frame position last read by readClock; resetPosition, catchUp and frameToTime all use this
     * stored value.
     */
    private long clockNow;
    private long clockBase;
    /**
     * Clock frame that schedule time 0 maps to, set by resetPosition to the position read plus
     * 10000 frames.
     */
    private long lookahead;
    private boolean looping;
    private int loopStart;
    private int loopEnd;
    private int songEnd = 24;


    // components
    private ItemList<SampleBuffer> buffers;
    /**
     * Last tick whose schedule time the clock has reached; getPosition reports its tick.
     */
    private Position origin;
    /**
     * Next tick to schedule, with its time in samples counted from the last reset.
     */
    private Position position;
    private NoteQueue output;
    private AudioEngine clock;
    private EventCollector score;
    private Config settings;
    /**
     * Scratch positions used by catchUp while it walks forward from origin.
     */
    private Position cursor;
    private Position snapshot;
    private List<EventBase> pending;
    private List<EventBase> scratch;
    private PauseState pauseState;
    private TransportState state;
    private PlayState playState;

    public Sequencer(
            Config config,
            EventCollector score,
            AudioEngine clock,
            NoteQueue output) {

        setTag("Transport");
        eventListeners = new ArrayList<>();
        this.score = score;
        settings = config;
        this.clock = clock;
        this.output = output;

        // Twelve buffers allocated up front; fillBuffers reuses them from index 0 on each call.
        buffers = new ItemList<>();
        buffers.items = new ArrayList<>(12);
        for (int i = 0; i < 12; i++) {
            buffers.items.add(new SampleBuffer());
        }

        pending = new LinkedList<>();
        scratch = new ArrayList<>(16);

        cursor = new Position();
        snapshot = new Position();
        pauseState = new PauseState(this);
        playState = new PlayState(this);
        // Starts paused with a loop over ticks 0 to 24.
        state = pauseState;
        mode = 0;
        lookahead = 0;
        clockNow = 0;
        looping = true;
        loopStart = 0;
        loopEnd = 24;
        origin = new Position();
        position = new Position();
    }

    private void syncWithSettings() {
        app.sequence.Sequencer model = AppContext.getInstance().model;
        TimeSignature timing = model.getTiming();

        // Mode 2 loops one measure; mode 1 with loop mode 4 loops up to the longest event end, at
        // least minLength; loop mode 5 plays once; loop mode 3 loops from the settings' loop start
        // to their loop end.
        if (AppContext.getInstance().transport.getMode() == 2) {

            int npulses = model.getMeasureLength();
            looping = true;
            loopStart = 0;
            loopEnd = npulses;

            if (getPosition() >= loopEnd) {
                seek(0);
            }

            notifyListeners(8, null, null);

        } else if (AppContext.getInstance().transport.getMode() == 1
                && AppContext.getInstance().transport.getLoopMode() == 4) {

            songEnd = model.getMaxEventEnd();
            songEnd = Math.max(songEnd, timing.ticksPerBar);
            looping = true;
            loopStart = 0;
            loopEnd = songEnd;

            if (getPosition() >= loopEnd) {
                seek(0);
            }

            notifyListeners(8, null, null);

        } else if (AppContext.getInstance().transport.getMode() == 1
                && AppContext.getInstance().transport.getLoopMode() == 5) {

            songEnd = model.getMaxEventEnd();
            looping = false;

            notifyListeners(8, null, null);

        } else if (AppContext.getInstance().transport.getMode() == 1
                && AppContext.getInstance().transport.getLoopMode() == 3) {

            songEnd = model.getMaxEventEnd();
            looping = true;
            loopStart = settings.getLoopStart();
            loopEnd = settings.getLoopEnd();

            if (getPosition() >= getLoopEnd()) {
                seek(getLoopStart());
            }

            notifyListeners(8, null, null);

        }
    }

    // a new buffer is started when none is in use, on a loop wrap, or when the last one is full
    private boolean hasRoom() {
        return buffers.count == 0
                || (looping && position.tick == loopStart)
                || buffers.items.get(buffers.count - 1).count == 2048;
    }

    public void addListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    // delegates to the current transport state, which resets the position as needed
    void seek(int position) {
        state.seek(position);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only 0 (pause) and 1 (play) select a state, and both state objects are reused rather
        // than rebuilt.
        switch (mode) {
            case 0: {
                this.state = pauseState;
                break;
            }
            case 1: {
                this.state = playState;
                break;
            }
            default: {
                Preconditions.check(false);
            }
        }
    }

    void clearPending() {
        pending.clear();
    }

    void fillBuffers() {
        buffers.count = 0;
        SampleBuffer sb;
        // Samples per tick, using the tempo at the first tick to schedule for the whole fill.
        // Example: at 120 bpm with 24 ticks per beat, 60/120/24*44100 = 918.75, truncated to 918.
        final long step = beatsToSamples(1,
                score.getBpmAt(position.tick),
                44100.0,
                score.getTiming().ticksPerBeat);
        // keep half a second of ticks scheduled ahead of the origin
        while ((position.time - origin.time) * (1.0 / 44100.0) < 0.5) {
            // On the first pass this is always true because count was just set to 0, so sb is
            // assigned before it is used.
            if (hasRoom()) {
                sb = buffers.items.get(buffers.count++);
                sb.reset();
                // tail then tracks one past the last tick stored, so samples[i] holds the time of
                // tick head+i. Example: with a step of 918, a fill from time 0 stores 25 ticks,
                // because the 25th begins at 22032, still under the 22050 samples of half a
                // second.
                sb.head = sb.tail = position.tick;
            }
            sb = buffers.items.get(buffers.count - 1);
            sb.samples[sb.count++] = position.time;
            position.time += step;
            position.tick += 1;
            sb.tail = position.tick;
            // Wrapping resets the tick only; time keeps increasing. A tick already past a
            // shortened loop end wraps too.
            if (position.tick >= loopEnd && looping) {
                position.tick = loopStart;
            }
        }
        // position carries over from the previous call, so the batch holds only events for the
        // ticks added in this call.
        pending.clear();
        for (int i = 0; i < buffers.count; i++) {
            SampleBuffer b = buffers.items.get(i);
            collectNotes(b, pending);
        }
        dispatchNotes(pending);
        // Listeners see the batch in buffer order, and the sort comes before flushOutput so the
        // note queue receives events in time order.
        Collections.sort(pending, EventBase.timeComparator);
    }

    void resetPosition() {
        // position restarts at origin's tick with time 0, so the next fill schedules from the step
        // that was set.
        lookahead = clockNow + 10000;
        origin.time = 0;
        Position.copyFrom(position, origin);
    }

    void readClock() {
        clockNow = clock.getPosition();
        clockBase = clock.getTimestamp();
    }

    void catchUp() {
        // Frames the clock has moved past schedule time 0; while this is 0 or less, nothing has
        // played yet.
        final long threshold = clockNow - lookahead;
        if (threshold <= 0) {
            return;
        }
        Position.copyFrom(snapshot, origin);
        Position.copyFrom(cursor, origin);
        final long step = beatsToSamples(1,
                score.getBpmAt(cursor.tick),
                44100.0,
                score.getTiming().ticksPerBeat);
        // Example: with a step of 918 and a threshold of 2000, starting from time 0, snapshot
        // stops at time 1836 two ticks later, and origin takes that value.
        while (cursor.time <= threshold) {
            Position.copyFrom(snapshot, cursor);
            cursor.time += step;
            cursor.tick += 1;
            if (cursor.tick == loopEnd && looping) {
                cursor.tick = loopStart;
            }
        }
        Position.copyFrom(origin, snapshot);
    }

    void flushOutput() {
        // Both receive the same list. NoteQueue.enqueue copies the references into its own queue,
        // so clearPending afterwards does not empty that queue.
        clock.setEvents(pending);
        output.enqueue(pending);
    }

    public int getLoopStart() {
        return loopStart;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    public int getSongEnd() {
        return songEnd;
    }

    public int getPosition() {
        return origin.tick;
    }

    public int getMode() {
        return mode;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Replaces the previous filter; the filter sees each batch before it is played.
     */
    public void setFilter(EventListener filter) {
        eventListeners.remove(this.filter);
        this.filter = filter;
        eventListeners.add(0, filter);
    }

    /**
     * Empties the preview module (16), which silences a sample still playing there.
     */
    public void stopPreview() {
        StepsEvent event = new StepsEvent();
        event.index = 16;
        event.flags = 1;
        clock.addEvent(event);
    }

    /**
     * Applies the song and loop settings again.
     */
    public void refresh() {
        syncWithSettings();
    }

    public void play() {
        state.enter();
    }

    public void pause() {
        state.stop();
    }

    private long frameToTime(long frame) {
        // Turns the frame's distance from the clock position, plus the engine frame count, into
        // milliseconds past clockBase, truncating each term on its own. Example: 4410 frames ahead
        // gives 100 ms.
        final long offset = (long) (1000 * samplesToSeconds(
                frame - clockNow, 44100.0
        )) + (long) (1000 * samplesToSeconds(
                clock.getFrameCount(), 44100.0
        ));
        return clockBase + offset;
    }

    void setStep(int pulse) {
        origin.tick = pulse;
    }

    @Override
    public void onTick() {
        state.process();
    }

    private void dispatchNotes(List<EventBase> events) {
        for (EventListener l : eventListeners) {
            l.notifyEvents(events);
        }
    }

    private void collectNotes(SampleBuffer buf, List<EventBase> events) {
        scratch.clear();
        score.collectEvents(buf.head, buf.tail, scratch);
        for (EventBase evt : scratch) {
            // The event's index into the buffer's sample times; events with no stored sample time
            // are dropped.
            int pos = evt.ppq - buf.head;
            if (pos < buf.count) {
                // Adding lookahead turns schedule time into a clock frame, and frameToTime turns
                // that frame into milliseconds.
                long absTime = buf.samples[pos] + lookahead;
                long timeOffset = frameToTime(absTime);
                evt.absFramePos = absTime;
                evt.sampleOffset = timeOffset;
                events.add(evt);
            }
        }
    }

    static long beatsToSamples(int pulses,
                               double bpm,
                               double sampleRate,
                               int ppq) {
        return (long) (pulses * 60.0 / bpm / ppq * sampleRate);
    }

    public static double samplesToSeconds(final long samples,
                                          final double rate) {
        return samples / rate;
    }

    @Override
    public void onChanged(Observable sender, int evtType, Object data) {
        // Model event types 4 and 5 and transport types 1 to 3 reapply the loop settings.
        if (sender == AppContext.getInstance().model) {
            if (evtType == 4
                    || evtType == 5) {
                syncWithSettings();
            }
        } else if (sender == AppContext.getInstance().transport) {
            if (evtType == 1
                    || evtType == 2
                    || evtType == 3) {
                syncWithSettings();
            }
        }
    }

}
