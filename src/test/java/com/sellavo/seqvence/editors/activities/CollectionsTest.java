/*
 * Exercises the kit and sequence list screens end to end. Each test starts the main screen, opens
 * a list activity through a menu item with open, and hands it to runCollection. runCollection
 * saves, overwrites, loads, renames and deletes entries through dialogs and the list's context
 * menu. The list field is set only by open and is finished in tearDown, so every test must call
 * open. Each dialog helper waits, then reads the most recent AlertDialog, so each step relies on
 * the dialog before it having been answered.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.core.AppContext;
import app.sequence.Timeline;
import app.util.NoteUtils;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.VoiceNames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The kit and sequence collections in the app database, opened from the step sequencer's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    private MainScreen screen;
    private Activity list;

    @Before
    public void start() {
        screen = MainScreen.start();
        // Without this, the next getNextStartedActivity call in open would return that earlier
        // intent instead of the one the menu item starts.
        shadowOf(screen.activity).clearNextStartedActivities(); // the new-app page
    }

    @After
    public void tearDown() {
        list.finish();
        screen.finish();
    }

    /**
     * Checks that the menu item started the expected class, then builds the list from that same
     * intent so its extras reach the activity.
     */
    private void open(Class<? extends Activity> collection, int menuItem) {
        shadowOf(screen.activity).clickMenuItem(menuItem);
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(collection.getName(), started.getComponent().getClassName());
        list = Robolectric.buildActivity(collection, started).setup().get();
    }

    private ListView listView() {
        return list.findViewById(R.id.listView);
    }

    private String names() {
        // Reads every adapter item as a string. The result has the form "[Mine, Other]", which the
        // asserts compare as text; "Renamed" landing after "Other" shows the list in name order.
        String[] names = new String[listView().getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = (String) listView().getAdapter().getItem(i);
        return Arrays.toString(names);
    }

    private AlertDialog dialog() {
        // Waits first so a dialog posted by the preceding click has been shown before the latest
        // one is taken.
        MainScreen.run(50);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void enter(String name) {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.editKitName)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.run(50);
    }

    private void save(String name) {
        shadowOf(list).clickMenuItem(R.id.action_save);
        enter(name);
    }

    private void confirm(String message) {
        AlertDialog d = dialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.run(50);
    }

    /** A long press on the row, then an item of its context menu. */
    private void contextAction(int row, int action) {
        // The row is a child index of the ListView, which matches the adapter position only while
        // the list is not scrolled.
        listView().showContextMenuForChild(listView().getChildAt(row));
        list.getWindow().performContextMenuIdentifierAction(action, 0);
        MainScreen.run(50);
    }

    /** Runs the whole collection: save, list, overwrite, load back, rename, delete. */
    private void runCollection(String kind, Runnable change, Runnable checkLoaded) {
        save("Mine");
        save("Other");
        assertEquals("[Mine, Other]", names());
        // Saving under a name already in the list must ask before overwriting; after confirming,
        // the list still holds two names.
        save("Mine");
        confirm(kind + " with this name already exists. Overwrite?");
        assertEquals("[Mine, Other]", names());

        // change alters the current state so that loading row 0 ("Mine") is observable in
        // checkLoaded.
        change.run();
        shadowOf(listView()).performItemClick(0);
        // Loading gets a longer wait than the dialog steps.
        MainScreen.run(200);
        checkLoaded.run();

        // Renaming row 0 from "Mine" to "Renamed" moves it after "Other".
        contextAction(0, R.id.action_rename);
        enter("Renamed");
        assertEquals("[Other, Renamed]", names());
        contextAction(1, R.id.action_rename); // onto a name that is taken: nothing changes
        enter("Other");
        assertEquals("[Other, Renamed]", names());
        // After the rename, index 1 is "Renamed", which the delete prompt names in lower-case
        // kind.
        contextAction(1, R.id.action_delete);
        confirm("Delete " + kind.toLowerCase() + " Renamed?");
        assertEquals("[Other]", names());
    }

    @Test
    public void kitCollectionSavesLoadsRenamesAndDeletesTheCurrentKit() {
        open(ActivityListKits.class, R.id.action_kit_collection);
        runCollection("Kit", () -> {
            // Resetting track 101 clears the kit, so voice 0 reads "-" until the saved kit is
            // loaded back with "kick.wav".
            NoteUtils.resetTrack(101);
            MainScreen.run(200);
            assertEquals("-", voice0());
        }, () -> assertEquals("kick.wav", voice0()));
    }

    /**
     * Asks the engine for the voice names of channel 0 and returns the first.
     */
    private static String voice0() {
        VoiceNames names = new VoiceNames();
        NativeApi.readVoicesName(0, names);
        return names.names[0];
    }

    @Test
    public void sequenceCollectionSavesLoadsRenamesAndDeletesThePattern() {
        // Starts from a new project, whose instrument 201 track 0 is checked below to hold notes.
        screen.selectDrawerItem(R.id.action_nav_projects_new);
        open(ActivityListSeqs.class, R.id.action_seq_collection);
        Timeline beat = AppContext.getInstance().model.getInstrument(201).getTrack(0).timeline;
        int notes = beat.getEntries().size();
        assertTrue(notes > 0);
        runCollection("Sequence", () -> {
            // Replaces the timeline with an empty one, so only loading can restore the notes; beat
            // still refers to the saved timeline.
            AppContext.getInstance().model.getInstrument(201).getTrack(0).timeline = new Timeline();
        }, () -> {
            Timeline loaded = AppContext.getInstance().model.getInstrument(201).getTrack(0).timeline;
            assertEquals(notes, loaded.getEntries().size());
            // Compares byte serializations as well as note counts, so the note data must match and
            // not just the count.
            assertEquals(Arrays.toString(beat.toBytes()), Arrays.toString(loaded.toBytes()));
        });
    }
}
