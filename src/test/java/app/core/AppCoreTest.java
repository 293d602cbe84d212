/*
 * Drives the app core in one process through AppContext. Each test builds an activity, loads the
 * native library and initializes the context, and tearDown checks that the singleton is gone. The
 * project tests load shipped presets as ActivityMain does, then check re-encoding, playback
 * scheduling, loop bounds and WAV/Ogg export. Timing-dependent steps pump the main looper in real
 * time through run, and export waits by polling the engine.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.data.AudioClipEvent;
import app.data.EventBase;
import app.data.NoteEvent;
import app.listeners.EventListener;
import app.project.codec.ProjectCodec;
import app.util.NoteUtils;

import com.sellavo.seqvence.audioprocess.Level;
import com.sellavo.seqvence.audioprocess.SequencerState;
import com.sellavo.seqvence.audioprocess.VoiceInfo;
import com.sellavo.seqvence.editors.browser.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app core as ActivityMain joins it: project files, the transport and the export engine. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    /**
     * Asset prefix of the shipped project presets; load reads the named file through it.
     */
    private static final String PRESETS = "as:files7cffee04b571/Presets/Projects/";
    private Activity activity;
    private AppContext app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.loadLibrary("soundgen");
        AppContext.initialize(activity);
        app = AppContext.getInstance();
    }

    @After
    public void tearDown() {
        AppContext.teardown(activity);
        // Each test starts from a fresh context because teardown leaves none behind.
        assertNull(AppContext.getInstance());
    }

    /** As ActivityMain.loadProjectFile does. */
    private byte[] load(String name) throws InterruptedException {
        // Clears the model, player, UI state and queued sound events before decoding, so nothing
        // from an earlier load remains in the new project.
        NoteUtils.reset(app.model, app.player);
        app.model.initDefault();
        app.uiState.reset();
        app.soundGenerator.clearEvents();
        byte[] data = FileUtils.readBytes(PRESETS + name, activity.getAssets());
        assertTrue(ProjectCodec.loadProject(data));
        // Notifies the transport's listeners with code 1 and no sender after the load, as the app
        // does.
        app.transport.notifyListeners(1, null, null);
        Thread.sleep(300); // the render thread applies the engine state
        return data;
    }

    /** Runs the app's timer for a while, as the main looper would. */
    private void run(long millis) throws InterruptedException {
        // Loops on wall-clock time, idling the shadow main looper every 20 ms so callbacks posted
        // by the timer run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void presetsSaveBackUnchanged() throws Exception {
        for (String name : new String[] {"01 basic.prj", "01 basic kit.prj"}) {
            byte[] data = load(name);
            // Re-encoding the loaded project with encodeSection(2) must give the file's bytes
            // exactly.
            assertArrayEquals(name, data, ProjectCodec.encodeSection(2));
        }
        // A one-byte input is rejected rather than loaded.
        assertFalse(ProjectCodec.loadProject(new byte[] {'x'}));
    }

    @Test
    public void aCopiedEngineStateReplacesTheTargets() {
        SequencerState state = new SequencerState();
        state.voiceInfos.add(new VoiceInfo());
        state.levels.add(new Level());
        AudioClipEvent clip = new AudioClipEvent();
        SequencerState.copyState(clip.sampler, state);
        // Copying a second time still leaves one voice and one level, so a copy replaces the lists
        // rather than appending to them.
        SequencerState.copyState(clip.sampler, state);
        assertEquals(1, clip.sampler.voiceInfos.size());
        assertEquals(1, clip.sampler.levels.size());
    }

    @Test
    public void playSchedulesThePatternAheadOfTheEngineAndStops() throws Exception {
        load("01 basic kit.prj");
        final List<NoteEvent> played = new ArrayList<>();
        // Starts at Long.MAX_VALUE so the first hit sets the minimum lead.
        final long[] lead = {Long.MAX_VALUE};
        app.player.addListener(new EventListener() {
            @Override
            public void notifyEvents(List<EventBase> events) {
                for (EventBase e : events) {
                    if (e instanceof NoteEvent && e.index == 0) { // the drum kit, not the metronome
                        played.add((NoteEvent) e);
                        // Lead is the hit's frame position minus the engine's current position; a
                        // positive minimum means every hit arrived before it was played.
                        lead[0] = Math.min(lead[0], e.absFramePos - app.soundGenerator.getPosition());
                    }
                }
            }

            @Override
            public void filterEvents(List<EventBase> pairs, List<EventBase> filtered) {
            }
        });
        app.timerHandler.start(500, 50);
        app.player.play();
        // Mode 1 while playing, 0 after pause.
        assertEquals(1, app.player.getMode());
        run(2600);
        app.player.pause();
        assertEquals(0, app.player.getMode());

        // One 4/4 measure of 13 hits loops; every hit is scheduled before the engine plays it.
        assertTrue(played.size() > 13);
        assertTrue(lead[0] > 0);
        for (NoteEvent n : played) {
            // Ticks stay below 384, one 4/4 measure of 96-tick quarters, so looping restarts
            // within the measure; keys are the kit's 36..40.
            assertTrue(n.ppq < 384 && n.track >= 36 && n.track <= 40);
        }
        int count = played.size();
        run(300);
        // Nothing is scheduled after pause, so the count holds over another 300 ms.
        assertEquals(count, played.size());
    }

    @Test
    public void loopModesBoundPlayback() throws Exception {
        load("01 basic kit.prj");
        // Loop mode 4 gives the whole measure 0..384 in both modes 1 and 2, ignoring the given
        // bounds. Mode 3 uses the given 96..288. Mode 5 turns looping off, so its bounds are not
        // checked.
        int[][] cases = { // mode, loop mode, loop start, loop end -> looping, loop start, loop end
                {2, 4, 0, 0, 1, 0, 384}, {1, 4, 0, 0, 1, 0, 384}, {1, 3, 96, 288, 1, 96, 288}, {1, 5, 0, 0, 0}};
        for (int[] c : cases) {
            app.transport.setMode(c[0]);
            app.transport.setLoopMode(c[1]);
            app.transport.setLoopStart(c[2]);
            app.transport.setLoopEnd(c[3]);
            // Code 2 is sent after changing the loop settings, and the player's answer is checked
            // right after.
            app.transport.notifyListeners(2, null, null);
            assertEquals(c[4] == 1, app.player.isLooping());
            if (c[4] == 1) {
                assertEquals(c[5], app.player.getLoopStart());
                assertEquals(c[6], app.player.getLoopEnd());
            }
        }
    }

    @Test
    public void aLoopShortenedBehindTheScheduledTicksWrapsThem() throws Exception {
        load("01 basic kit.prj");
        final List<Integer> ticks = new ArrayList<>();
        app.player.addListener(new EventListener() {
            @Override
            public void notifyEvents(List<EventBase> events) {
                for (EventBase e : events) {
                    ticks.add(e.ppq);
                }
            }

            @Override
            public void filterEvents(List<EventBase> pairs, List<EventBase> filtered) {
            }
        });
        app.transport.setMode(1);
        app.transport.setLoopMode(3);
        app.transport.setLoopStart(0);
        app.transport.setLoopEnd(384);
        app.transport.notifyListeners(2, null, null);
        app.timerHandler.start(500, 50);
        app.player.play(); // schedules half a second ahead, past tick 48
        assertTrue(app.player.getPosition() < 48);
        // Drops the ticks that play scheduled at once, so a 0 seen later comes from wrapping.
        ticks.clear();
        app.transport.setLoopEnd(48); // the clock has not reached tick 48 yet
        app.transport.notifyListeners(2, null, null);
        run(1000);
        app.player.pause();
        // Ticks scheduled past the new end at 48 were wrapped back to the loop start.
        assertTrue(ticks.contains(0)); // the kit's first hit plays again
    }

    @Test
    public void exportRendersTheNotesToWavAndOgg() throws Exception {
        load("01 basic kit.prj");
        app.timerHandler.start(0, 20);
        File wav = new File(activity.getCacheDir(), "out.wav");
        File ogg = new File(activity.getCacheDir(), "out.ogg");
        NoteUtils.setRepeat(app.model, 1); // as PatternExportFragment does
        render(0, 384, 1, wav);
        render(0, 384, 2, ogg);

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // One measure is 384 blocks of 230 frames (a tick at 120 bpm), 16-bit stereo.
        assertEquals(384 * 230 * 4, buf.getInt(40));
        int peak = 0;
        // 16-bit samples start after the header; a peak above 1000 shows the notes rendered as
        // sound, not silence.
        for (int i = 44; i < bytes.length; i += 2) {
            peak = Math.max(peak, Math.abs(buf.getShort(i)));
        }
        assertTrue(peak > 1000);
        byte[] vorbis = Files.readAllBytes(ogg.toPath());
        // Every Ogg page starts with the capture pattern OggS.
        assertEquals("OggS", new String(vorbis, 0, 4, "US-ASCII"));
        assertTrue(vorbis.length > 4000);
    }

    private void render(int start, int end, int format, File file) throws InterruptedException {
        app.engine.dispatch(start, end, format, file.getPath());
        // Polls up to 500 times, each about 20 ms, until the engine reports an opened path.
        for (int i = 0; i < 500 && app.engine.getOpenedPath() == null; i++) {
            run(20);
        }
        assertEquals(file.getPath(), app.engine.getOpenedPath());
        // State index 0 is asserted once the file is open.
        assertEquals(0, app.engine.getStateIndex());
    }
}
