/*
 * Checks that a channel strip's settings button opens the right properties screen with its track
 * and voice extras. It also checks that each properties screen's browse button starts the matching
 * browser with the same extras. tapSettingsOfSecondChannel finds the editor's details pane by
 * fragment tag and returns the intent the main activity started. browseFrom builds the named
 * screen from that intent, presses browse and returns the next started intent.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import app.core.AppContext;
import app.util.NoteUtils;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drum sample, synth and instrument sample properties, each with its browse button. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesScreensTest {
    private MainScreen screen;

    @Before
    public void start() {
        screen = MainScreen.start();
        // Clearing here means the first started intent read later is the one from the tap.
        shadowOf(screen.activity).clearNextStartedActivities(); // the new-app page
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    /** Taps the settings button of channel strip chn2 in the editor's details pane. */
    private Intent tapSettingsOfSecondChannel(String paneTag) {
        // The pane is looked up in the content fragment's child manager by tag; if the editor is
        // not showing that pane the lookup gives null and the next line fails.
        Fragment pane = screen.content().getChildFragmentManager().findFragmentByTag(paneTag);
        pane.getView().findViewById(R.id.chn2).findViewById(R.id.imgBtnSettings).performClick();
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    /** Runs the screen the intent names and taps its browse button; returns what that starts. */
    private Intent browseFrom(Class<? extends Activity> screenClass, Intent intent) {
        // Fails at once if the tap started some other screen.
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        Activity properties = Robolectric.buildActivity(screenClass, intent).setup().get();
        properties.findViewById(R.id.imgBtnBrowse).performClick();
        Intent browse = shadowOf(properties).getNextStartedActivity();
        // Finishes the properties screen before returning, so no properties screen outlives the
        // call.
        properties.finish();
        return browse;
    }

    @Test
    public void drumSamplePropertiesOfAVoiceBrowseForItsSample() {
        Intent intent = tapSettingsOfSecondChannel("fragmentDrumsDetails");
        // chn2 is the second strip, so the voice index is 1 when counting from zero, on drum track
        // 101.
        assertEquals(101, intent.getIntExtra("track_id", -1));
        assertEquals(1, intent.getIntExtra("voiceIndex", -1));
        Intent browse = browseFrom(ActivityDrumSampleProperties.class, intent);
        assertEquals(ActivityBrowserDrumSample.class.getName(), browse.getComponent().getClassName());
        assertEquals(101, browse.getIntExtra("track_id", -1));
        assertEquals(1, browse.getIntExtra("voiceIndex", -1));
    }

    @Test
    public void synthPropertiesOfASynthTrackBrowseForItsInstrument() {
        // Switching to the tracks view puts the fragmentTrackDetails pane in place. Track 102 is
        // then attached and the looper run, and the asserts show the second strip belongs to it.
        screen.selectDrawerItem(R.id.action_nav_tracks);
        NoteUtils.attachTrack(AppContext.getInstance().model, 102);
        MainScreen.run(50);
        Intent intent = tapSettingsOfSecondChannel("fragmentTrackDetails");
        assertEquals(102, intent.getIntExtra("track_id", -1));
        Intent browse = browseFrom(ActivitySynthProperties.class, intent);
        assertEquals(ActivityBrowserInstrument.class.getName(), browse.getComponent().getClassName());
        assertEquals(102, browse.getIntExtra("track_id", -1));
    }

    /** Nothing in the app starts this screen; it is run as the synth properties are, by track. */
    @Test
    public void instrumentSamplePropertiesBrowseForTheTracksInstrument() {
        NoteUtils.attachTrack(AppContext.getInstance().model, 103);
        // Built by hand with only track_id, since no voice index applies to this screen.
        Intent intent = new Intent(screen.activity, ActivityInstrumentSampleProperties.class)
                .putExtra("track_id", 103);
        Intent browse = browseFrom(ActivityInstrumentSampleProperties.class, intent);
        assertEquals(ActivityBrowserInstrument.class.getName(), browse.getComponent().getClassName());
        assertEquals(103, browse.getIntExtra("track_id", -1));
    }
}
