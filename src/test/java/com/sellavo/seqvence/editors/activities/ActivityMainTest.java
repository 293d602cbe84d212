/*
 * Drives the main screen under Robolectric the way a user would, through drawer items, nav bar
 * buttons, toolbar menu items and dialogs, then checks the shared AppContext model, the native
 * voice names, the audio service and the intents the activity started. Every test starts its own
 * MainScreen into screen, which tearDown finishes. Dialogs are looked up by fragment tag and
 * answered through their positive button. Started activities are read by draining Robolectric's
 * queue of started intents, and results go back through receiveResult followed by MainScreen.run,
 * so the screen can act on them before the asserts.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppContext;
import app.fragment.panes.StepSeqFragment;
import app.sequencer.drums.PatternKeysFragment;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.VoiceNames;
import com.sellavo.seqvence.editors.fragment_mixer_drums.ChannelMixerDrumsFragment;
import com.sellavo.seqvence.editors.fragment_seq_simple1.PatternSeqFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The main screen, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Prefix of the factory project paths that the project browser hands back as its result.
     */
    private static final String PRESETS = "as:files7cffee04b571/Presets/Projects/";
    /**
     * Each test must assign this before tearDown runs, since tearDown calls finish on it.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    private AppContext app() {
        return AppContext.getInstance();
    }

    /**
     * MainScreen.run(50) comes before the lookup so the dialog fragment has been added by then; a
     * tag with no fragment ends in a NullPointerException rather than a null dialog.
     */
    private AlertDialog dialog(String tag) {
        MainScreen.run(50);
        return (AlertDialog) ((DialogFragment) screen.activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child subtree in
     * order, so the first match in layout order wins; returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Only ViewGroups are descended into; a leaf view that is not of the type ends this branch
        // with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the tagged dialog as a user would: optionally fills its name field, presses the
     * positive button, then gives the resulting work 400 of MainScreen.run before the caller
     * asserts.
     */
    private void answer(String tag, String text) {
        AlertDialog d = dialog(tag);
        // Null means the dialog is only confirmed, as with the confirm dialogs, which have no name
        // field to fill.
        if (text != null) {
            ((EditText) d.findViewById(R.id.editKitName)).setText(text);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.run(400);
    }

    /**
     * Opens the project browser from the drawer and feeds it back an OK result carrying path under
     * the result extra, as if the user had picked that project.
     */
    private void projectBrowserReturns(String path) {
        // Drains intents started earlier, such as the new-app page on a first start, so that the
        // next call returns the browser's intent.
        lastStarted();
        screen.selectDrawerItem(R.id.action_nav_projects_open);
        Intent browser = lastStarted();
        assertEquals(ActivityBrowserProjects.class.getName(), browser.getComponent().getClassName());
        // receiveResult matches this intent to the request the activity made, so the main screen
        // gets the result as it would after the browser finishes.
        shadowOf(screen.activity).receiveResult(browser, Activity.RESULT_OK, new Intent().putExtra("result", path));
        MainScreen.run(400);
    }

    /**
     * Counts the notes of track 0 of instrument 201, the drum pattern whose size tells which
     * project is loaded: 13 for the basic kit project and 0 for an empty one.
     */
    private int drumNotes() {
        return app().model.getInstrument(201).getTrack(0).timeline.getEntries().size();
    }

    /**
     * Consumes every queued started intent and returns the newest, or null when none is queued;
     * later calls therefore see only activities started after this one.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent i = shadowOf(screen.activity).getNextStartedActivity(); i != null;
                i = shadowOf(screen.activity).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    @Test
    public void startsOnTheStepSequencerWithTheBasicKit() {
        screen = MainScreen.start();
        assertTrue(screen.content() instanceof StepSeqFragment);
        assertEquals(3, app().uiState.getCurrentView());
        assertEquals("Seqvence", screen.activity.getTitle().toString());
        TextView header = screen.activity.findViewById(R.id.navInfoText);
        assertEquals("v1.0 Free", header.getText().toString());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.adView).getVisibility());
        assertTrue(app().interstitial.getManager() != null); // the interstitial, ticked by the app's timer
        // The voice names come from the native engine, so the basic kit's samples are loaded at
        // startup while its pattern is still empty.
        VoiceNames names = new VoiceNames();
        NativeApi.readVoicesName(0, names);
        assertEquals("kick.wav", names.names[0]);
        assertEquals(0, drumNotes());
    }

    @Test
    public void switchesViewsFromTheDrawerAndTheNavBar() {
        screen = MainScreen.start();
        // Pairs of drawer item and the view number uiState reports; step sequencer comes last so
        // the nav bar checks below start from view 3.
        int[][] drawer = {{R.id.action_nav_tracks, 1}, {R.id.action_nav_patternseq, 2},
                {R.id.action_nav_piano_roll, 4}, {R.id.action_nav_mixer_drums, 5}, {R.id.action_nav_stepseq, 3}};
        // Indexed by view number minus one: for example, the piano roll item reports view 4 and so
        // expects screens[3], the PatternKeysFragment.
        Class<?>[] screens = {app.fragment.panes.TracksFragment.class, PatternSeqFragment.class,
                StepSeqFragment.class, PatternKeysFragment.class, ChannelMixerDrumsFragment.class};
        for (int[] item : drawer) {
            screen.selectDrawerItem(item[0]);
            assertEquals(item[1], app().uiState.getCurrentView());
            assertTrue(screens[item[1] - 1].isInstance(screen.content()));
        }
        // The nav bar's buttons 0, 1 and 3 show views 3, 2 and 5.
        int[][] navBar = {{R.id.btn1, 2}, {R.id.btn3, 5}, {R.id.btn0, 3}};
        // Unlike the drawer items, each nav bar click needs MainScreen.run(100) before the content
        // is checked; btn0 last returns to the step sequencer.
        for (int[] button : navBar) {
            screen.activity.findViewById(button[0]).performClick();
            MainScreen.run(100);
            assertTrue(screens[button[1] - 1].isInstance(screen.content()));
        }
    }

    @Test
    public void tempoAndVolumeDialogsChangeTheSong() {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_nav_tempo);
        AlertDialog tempo = dialog("dialogTempo");
        // The first NumberPicker in the dialog tree is the tempo picker; its value reaches the
        // model only once the positive button is pressed.
        find(tempo.getWindow().getDecorView(), NumberPicker.class).setValue(140);
        tempo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.run(50);
        assertEquals(140.0, app().model.getBpm(), 0);

        screen.selectDrawerItem(R.id.action_nav_volume);
        SeekBar volume = find(dialog("dialogVolume").getWindow().getDecorView(), SeekBar.class);
        // The listener is called directly with fromUser true, as a drag would call it; progress 3
        // is expected to become stream volume 3 on the music stream.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        AudioManager audio = (AudioManager) screen.activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void newOpenSaveAndSaveAs() throws Exception {
        screen = MainScreen.start();
        // New, with a change to lose: asks first, then loads the basic kit project with its beat.
        app().model.setBpm(99);
        screen.selectDrawerItem(R.id.action_nav_projects_new);
        answer("dialogConfirm", null);
        // 13 notes and 120 BPM belong to the basic kit project, so the 99 set above was discarded.
        assertEquals(13, drumNotes());
        assertEquals(120.0, app().model.getBpm(), 0);

        // Open: the project browser's result loads at once while nothing changed.
        projectBrowserReturns(PRESETS + "01 basic.prj");
        // No confirm was answered, and 0 notes shows the empty preset replaced the basic kit
        // project straight away.
        assertEquals(0, drumNotes());

        // Save of a factory project asks for a name and writes the user project.
        screen.selectDrawerItem(R.id.action_nav_projects_save);
        answer("dialogEnterName", "mine");
        // The user project lands under the app storage directory in preset_projects, named after
        // the text entered.
        File mine = new File(StorageUtils.getStorageDir(screen.activity), "preset_projects/mine.prj");
        assertTrue(mine.exists());
        // basePath now holds the "fi:" prefix plus the file path, the same form the browser
        // returns for a user project.
        assertEquals("fi:" + mine.getPath(), app().basePath);

        // Save As under an existing name asks before it overwrites.
        app().model.setBpm(150);
        // Changing the tempo first gives the overwrite something to prove when the project is
        // opened again.
        screen.selectDrawerItem(R.id.action_nav_projects_save_as);
        answer("dialogEnterName", "mine");
        // The name already exists, so a second dialog asks before the file is replaced.
        answer("dialogConfirm", null);
        projectBrowserReturns("fi:" + mine.getPath());
        // Reopening the saved file brings back 150, showing the overwrite wrote the changed tempo.
        assertEquals(150.0, app().model.getBpm(), 0);
    }

    @Test
    public void anUnreadableProjectFallsBackToTheDefaultProject() throws Exception {
        screen = MainScreen.start();
        // Plain text in the cache directory, which the project loader cannot read as a project.
        File broken = new File(screen.activity.getCacheDir(), "broken.prj");
        Files.write(broken.toPath(), "not a project".getBytes());
        // A tempo of 99 tells apart falling back to defaults (120) from leaving the current model
        // untouched (99).
        app().model.setBpm(99);
        projectBrowserReturns("fi:" + broken.getPath());
        answer("dialogConfirm", null);
        assertEquals(120.0, app().model.getBpm(), 0);
        assertEquals(384, app().model.getMeasureLength());
        // Measure length 384 and a channel 101 tagged Drums are the default project's values
        // checked after the fallback.
        assertEquals("Drums", app().model.getChannel(101).getTag());
    }

    @Test
    public void autosavesWhenFinishingAndRestoresOnTheNextStart() {
        screen = MainScreen.start();
        app().model.setBpm(133);
        // Finishing the activity both saves the project and releases the shared AppContext, which
        // the next start builds again.
        screen.finish();
        assertNull(AppContext.getInstance());
        screen = MainScreen.start();
        assertEquals(133.0, app().model.getBpm(), 0);
    }

    @Test
    public void helpRateAndNewAppOpenTheirPages() {
        screen = MainScreen.start(); // on a first start the new-app page and the rate prompt open by themselves
        // The drain returns the newest intent, the new-app page opened by the first start.
        assertEquals(ActivityNewApp.class.getName(), lastStarted().getComponent().getClassName());
        // Confirming the rate prompt opens the store page asserted next.
        answer("dialogRateApp", null);
        assertEquals("market://details?id=com.sellavo.seqvence", lastStarted().getData().toString());
        screen.selectDrawerItem(R.id.action_help);
        assertEquals(ActivityHelp.class.getName(), lastStarted().getComponent().getClassName());
        screen.selectDrawerItem(R.id.action_rate_us);
        assertEquals("market://details?id=com.sellavo.seqvence", lastStarted().getData().toString());
        screen.selectDrawerItem(R.id.action_new_sequence_app);
        assertEquals(ActivityNewApp.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void removeAdsOpensTheUpgradeAndUnpaidTheAdsStay() {
        screen = MainScreen.start();
        // Drops the new-app page so the next started intent is the upgrade screen.
        lastStarted();
        screen.activity.findViewById(R.id.btnRemoveAds).performClick();
        Intent upgrade = lastStarted();
        assertEquals(ActivityUpgrade.class.getName(), upgrade.getComponent().getClassName());
        // An OK result with no data does not make the app paid; the ads and the remove-ads button
        // stay visible.
        shadowOf(screen.activity).receiveResult(upgrade, Activity.RESULT_OK, null);
        MainScreen.run(300);
        assertTrue(app().store.isFreeVersion());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.btnRemoveAds).getVisibility());
    }

    @Test
    public void playAndStopFromTheToolbar() {
        screen = MainScreen.start();
        shadowOf(screen.activity).clickMenuItem(R.id.action_play_toggle);
        assertEquals(1, app().player.getMode());
        // The player is left running for 200 of MainScreen.run before the second toggle stops it.
        MainScreen.run(200);
        shadowOf(screen.activity).clickMenuItem(R.id.action_play_toggle);
        assertEquals(0, app().player.getMode());
        assertFalse(app().player.getMode() == 1);
    }
}
