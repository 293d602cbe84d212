/*
 * Drives the drum mixer from the main screen and checks it against the engine and the song model.
 * open shows the mixer through nav bar button 3 and may be called again to build a fresh mixer
 * view. in finds a view inside the strip of a voice, with voices 0 to 11 mapped through STRIPS.
 * The tests touch seek bars, knobs and switches, let the looper run, then read the results back
 * from NativeApi, from the ToggleBank of channel 101, or from the player and transport modes.
 */
package com.sellavo.seqvence.editors.fragment_mixer_drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.core.AppContext;
import app.data.NoteEvent;
import app.pattern.ToggleBank;
import app.sequence.PatternLabel;
import app.sequence.Sequencer;
import app.sequencer.drums.MenuUtils;
import app.util.codec.GainMath;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.ParamBlock;
import com.sellavo.seqvence.editors.view.KnobView1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The drum mixer (view 5) driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMixerDrumsFragmentTest {
    /**
     * Index i holds the strip for voice i, so the order must follow the kit's voice order.
     */
    private static final int[] STRIPS = {R.id.chn1, R.id.chn2, R.id.chn3, R.id.chn4, R.id.chn5,
            R.id.chn6, R.id.chn7, R.id.chn8, R.id.chn9, R.id.chn10, R.id.chn11, R.id.chn12};
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    /** Opens the mixer with nav bar button 3. */
    private void open() {
        // A second call in the same test keeps the running screen and only rebuilds the mixer
        // view.
        if (screen == null) {
            screen = MainScreen.start();
        }
        screen.activity.findViewById(R.id.viewVerticalNavBar).findViewById(R.id.btn3).performClick();
        MainScreen.run(100);
        assertTrue(screen.content() instanceof ChannelMixerDrumsFragment);
    }

    private <T extends View> T in(int voice, int id) {
        // The generic cast is unchecked: asking for the wrong view type fails with
        // ClassCastException at the caller.
        return screen.activity.findViewById(STRIPS[voice]).findViewById(id);
    }

    private static PatternLabel drums() {
        return (PatternLabel) AppContext.getInstance().model.getChannel(101);
    }

    private void menu(int id) {
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        MainScreen.run(50);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and metaState is 0, so each call is a single touch
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void stripsShowTheLoadedKitsVoiceNames() {
        open();
        String[] names = {"kick", "snare", "clap", "closed_hat", "open_hat", "low_tom",
                "mid_tom", "high_tom", "crash", "ride", "rim", "cowbell"};
        for (int i = 0; i < 12; i++) {
            assertEquals(names[i], ((TextView) in(i, R.id.textTitle)).getText().toString());
        }
    }

    @Test
    public void volumeAndPanReachTheEngineAndComeBackOnResume() throws Exception {
        open();
        SeekBar volume = in(2, R.id.seekVolume);
        // Touching at 75% of the width puts progress between 600 and 900, which suggests a 0–1000
        // range; positionToDb below takes 1000 as its maximum.
        touch(volume, MotionEvent.ACTION_DOWN, volume.getWidth() * 0.75f, volume.getHeight() / 2f);
        touch(volume, MotionEvent.ACTION_UP, volume.getWidth() * 0.75f, volume.getHeight() / 2f);
        int position = volume.getProgress();
        assertTrue(position > 600 && position < 900);
        KnobView1 pan = in(2, R.id.knobPan);
        // Dragging upward from y 30 to 10 is expected to turn the pan above 0.5.
        touch(pan, MotionEvent.ACTION_DOWN, 20, 30);
        touch(pan, MotionEvent.ACTION_MOVE, 20, 10);
        // The engine takes the events on its render thread.
        MainScreen.run(100);
        int channel = drums().getIndex();
        ParamBlock gains = new ParamBlock();
        NativeApi.readVoicesAmp(channel, gains);
        // The expected gain comes from the same conversion: the progress goes through positionToDb
        // with maximum 1000, then dbToGain, and must match voice 2's amp within 1e-4.
        assertEquals(GainMath.dbToGain(MenuUtils.positionToDb(position, 1000)), gains.values[2], 1e-4);
        ParamBlock pans = new ParamBlock();
        NativeApi.readVoicesPan(channel, pans);
        float panValue = pans.values[2];
        assertTrue(panValue > 0.5f);
        // A new mixer view reads both back from the engine.
        screen.selectDrawerItem(R.id.action_nav_stepseq);
        open();
        // Allows a difference of 1 between the restored progress and the one touched.
        assertEquals(position, ((SeekBar) in(2, R.id.seekVolume)).getProgress(), 1);
        // The knob's value field is private, so it is read by reflection.
        Field knobValue = KnobView1.class.getDeclaredField("value");
        knobValue.setAccessible(true);
        assertEquals(panValue, knobValue.getFloat(in(2, R.id.knobPan)), 1e-6);
    }

    @Test
    public void switchAndSoloFollowAndChangeTheMuteSoloBank() {
        open();
        // The same bank is changed below by advanceCell, as the step sequencer does.
        ToggleBank bank = drums().getBank();
        Switch voice1 = in(1, R.id.switchActive);
        assertTrue(voice1.isChecked());
        voice1.performClick();
        // Only the low three bits of voice 1's state are compared, so other flags in that entry do
        // not affect the check.
        assertEquals(2, bank.getStates()[1] & 7);
        assertFalse(voice1.isChecked());
        in(4, R.id.btnSolo).performClick();
        // Voice 0's state is checked with the same flag cleared, so soloing voice 4 marks only
        // voice 4.
        assertEquals(4 | 8, bank.getStates()[4]);
        assertEquals(0, bank.getStates()[0] & 8);
        // A change made elsewhere, as the step sequencer's mute does, shows here too.
        bank.advanceCell(0);
        assertFalse(((Switch) in(0, R.id.switchActive)).isChecked());
        in(4, R.id.btnSolo).performClick();
        // A second solo click after the outside change leaves voice 4 in a different state from
        // the first click.
        assertEquals(1 | 8, bank.getStates()[4]);
    }

    @Test
    public void diodesFlashForTheNotesPlayed() {
        open();
        Sequencer song = AppContext.getInstance().model;
        NoteEvent kick = new NoteEvent();
        kick.track = 36;
        kick.status = 144;
        kick.note = 100;
        // The note goes into instrument 201's track 0 at its default ppq, created with the song's
        // timing if the track is missing.
        song.getInstrument(201).getOrCreateTrack(0, song.getTiming()).timeline.insertSorted(kick);
        menu(R.id.action_play_toggle);
        boolean kickFlashed = false, snareFlashed = false;
        // Up to 150 one-step runs, stopping once the kick flashes; the snare flag is collected
        // over the same frames, so it must stay off throughout.
        for (int i = 0; i < 150 && !kickFlashed; i++) {
            // One frame: the note queue hands on the notes now heard, and a diode flashes.
            MainScreen.run(1);
            // A full alpha of 255 counts as a flash.
            kickFlashed = in(0, R.id.textDiode).getBackground().getAlpha() == 255;
            snareFlashed |= in(1, R.id.textDiode).getBackground().getAlpha() == 255;
        }
        assertTrue(kickFlashed);
        assertFalse(snareFlashed);
    }

    @Test
    public void menuPlaysPausesAndSwitchesSongAndPatternMode() {
        open();
        menu(R.id.action_play_toggle);
        // The play toggle flips the player mode between 1 and 0; song and pattern mode set the
        // transport mode to 1 and 2.
        assertEquals(1, AppContext.getInstance().player.getMode());
        menu(R.id.action_play_toggle);
        assertEquals(0, AppContext.getInstance().player.getMode());
        menu(R.id.action_project_mode_song);
        assertEquals(1, AppContext.getInstance().transport.getMode());
        menu(R.id.action_project_mode_pattern);
        assertEquals(2, AppContext.getInstance().transport.getMode());
    }
}
