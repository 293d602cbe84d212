package app.util;

import android.content.Context;

import app.config.value.ConfigHolder;
import app.core.AppContext;
import app.data.EventBase;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.data.StepsEvent;
import app.sequence.FlagLabel;
import app.sequence.PatternLabel;
import app.sequence.Sequencer;
import app.sequence.Timeline;
import app.ui.rows.ChannelSource;

import com.sellavo.seqvence.audioprocess.AudioEngine;

import java.util.List;

/**
 * Project-level helpers shared by the main screen, the editors and the export screens.
 */
public class NoteUtils {

    /**
     * Stops playback before a project is replaced.
     */
    public static void reset(Sequencer model, app.sequencer.Sequencer player) {
        player.pause();
        player.notifyListeners(2, null, null);
    }

    /**
     * Empties the clipboard, whose contents may name tracks of the project being replaced.
     */
    public static void clear() {
        ConfigHolder.getInstance().setValue(null);
    }

    /**
     * Builds the default project in the cleared model: one 4/4 measure of drum pattern 0 on
     * channel 101, played by sampler module 0.
     */
    public static void loadDefault(Context context, String presetsDir) {
        AppContext app = AppContext.getInstance();
        app.model.reset(4, 4, 4);
        PatternLabel drums = new PatternLabel();
        drums.setId(101);
        drums.setIndex(0);
        drums.setTag("Drums");
        drums.setSize(12);
        drums.init();
        app.model.addChannel(drums);
        app.player.setFilter(drums.getFilter());
    }

    /**
     * Makes a channel of the song a drum track with the given number of voices, played by the
     * sampler module of its row.
     */
    public static void initTrack(int channelId, int voices) {
        AppContext app = AppContext.getInstance();
        PatternLabel drums = new PatternLabel();
        drums.setId(channelId);
        drums.setIndex(channelId - 101);
        drums.setTag("Drums");
        drums.setSize(voices);
        drums.init();
        app.model.addChannel(drums);
        app.player.setFilter(drums.getFilter());
    }

    /**
     * Gives a channel's sampler module a new, empty kit.
     */
    public static void resetTrack(int channelId) {
        StepsEvent kit = new StepsEvent();
        kit.index = AppContext.getInstance().model.getChannel(channelId).getIndex();
        kit.flags = 1;
        AppContext.getInstance().soundGenerator.addEvent(kit);
    }

    /**
     * Makes a channel of the song a synth track, played by the module of its row.
     */
    public static void attachTrack(Sequencer model, int channelId) {
        FlagLabel synth = new FlagLabel();
        synth.setId(channelId);
        synth.setIndex(channelId - 101);
        synth.setTag("Synth");
        model.addChannel(synth);
        model.notifyListeners(2, channelId, null);
    }

    /**
     * Fills pattern 303, which the export plays in pattern mode, with n copies of the pattern-mode
     * clip one measure apart.
     */
    public static void setRepeat(Sequencer model, int n) {
        Timeline render = model.getPattern(303).timeline;
        render.getEntries().clear();
        PlayEvent clip = (PlayEvent) model.getPattern(302).timeline.getEntries().get(0);
        int length = model.getMeasureLength();
        for (int i = 0; i < n; i++) {
            PlayEvent copy = (PlayEvent) clip.clone();
            copy.ppq = i * length;
            render.insertSorted(copy);
        }
        render.setEndTime(n * length);
    }

    /**
     * Makes the given pattern the one pattern mode plays.
     */
    public static void selectPattern(Sequencer model, int labelId, int instrumentId, int pattern) {
        PlayEvent clip = new PlayEvent();
        clip.track = labelId;
        clip.instrumentId = instrumentId;
        clip.patternIndex = pattern;
        Timeline timeline = model.getPattern(302).timeline;
        timeline.getEntries().clear();
        timeline.insertSorted(clip);
    }

    /**
     * Plays the voice of a channel row at once, as a preview.
     */
    public static void applyChannelClick(int row, int module, ChannelSource rows, AudioEngine engine) {
        NoteEvent note = new NoteEvent();
        note.status = 144;
        note.track = rows.rowToTrack(row);
        note.note = 100;
        note.channel = 1;
        note.index = module;
        note.flags = 1;
        engine.addEvent(note);
    }

    /**
     * The first beat marker of a batch of played events, which tells the playback position; null
     * when the batch has none.
     */
    public static EventBase findReference(List<EventBase> events) {
        for (EventBase event : events) {
            if (event.eventType == 256) {
                return event;
            }
        }
        return null;
    }
}
