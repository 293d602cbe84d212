/*
 * Opens the project settings activity as the main screen's drawer starts it, drives its
 * time-signature pickers and list of common signatures, and hands its result back to the main
 * screen to check the song's timing. openSettings takes the for-result intent the drawer item
 * started and builds the settings activity from that same intent, so both activities run side by
 * side and tearDown finishes both. Pickers are turned through turn, which pairs setValue with a
 * manual call of the change listener.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import app.core.AppContext;
import app.util.codec.TimeSignature;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Project settings, opened from the main screen's drawer: the time signature. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProjectSettingsTest {
    private MainScreen screen;
    /**
     * Kept so the settings result can be delivered back to the main screen under the same request.
     */
    private IntentForResult started;
    /**
     * A separate activity built by Robolectric; it does not replace the main screen, which stays
     * alive to receive the result.
     */
    private ActivityProjectSettings settings;

    @Before
    public void openSettings() {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_project_settings);
        started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(ActivityProjectSettings.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult later uses the request recorded for started.intent, so the main screen
        // sees the result under this request code 15.
        assertEquals(15, started.requestCode);
        // Built from the intent the main screen made, so it sees the same extras a real launch
        // would.
        settings = Robolectric.buildActivity(ActivityProjectSettings.class, started.intent).setup().get();
    }

    @After
    public void tearDown() {
        // The settings activity is finished before the main screen it was started from.
        settings.finish();
        screen.finish();
    }

    private NumberPicker picker(int id) {
        return settings.findViewById(id);
    }

    /** Turns a picker as a user's scroll does: the value, then the picker's listener. */
    private void turn(int id, int value) {
        NumberPicker p = picker(id);
        int old = p.getValue();
        p.setValue(value);
        // The old value is read before setValue so the listener gets the true previous value;
        // NumberPicker.setValue never notifies the listener itself, so without this call the
        // activity would not see the change.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    private int applyVisibility() {
        return settings.findViewById(R.id.btnApply).getVisibility();
    }

    @Test
    public void commonSignatureAndPickersApplyToTheSongAfterConfirm() {
        settings.findViewById(R.id.btnCommonSignatures).performClick();
        MainScreen.run(50);
        // The common signatures show in an AlertDialog list; its item 3 is the 6/8 entry with
        // subdivision 2.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("6/8 (2)", list.getAdapter().getItem(3).toString());
        shadowOf(list).performItemClick(3);
        MainScreen.run(50);
        assertEquals(4, picker(R.id.pickerNumerator).getValue()); // 6
        assertEquals(1, picker(R.id.pickerDenominator).getValue()); // 8
        assertEquals(0, picker(R.id.pickerSubdivision).getValue()); // 2
        turn(R.id.pickerNumerator, 5); // 7
        // 7/8 differs from the song's signature, so Apply shows.
        assertEquals(View.VISIBLE, applyVisibility());

        settings.findViewById(R.id.btnApply).performClick();
        MainScreen.run(50);
        // Apply does not change the song at once but first asks, because a new signature resets
        // the project.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Project will reset.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.run(50);
        assertTrue(settings.isFinishing());
        // The settings activity only finishes with OK; the song changes once the main screen
        // handles that result.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The settings activity's own result intent is passed through, as the system would when it
        // finishes.
        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK,
                shadowOf(settings).getResultIntent());
        MainScreen.run(100);
        TimeSignature timing = AppContext.getInstance().model.getTiming();
        assertEquals(new TimeSignature(7, 8, 2), timing);
        // 7 × 48 = 336 ticks, 48 per eighth note, against 384 for the default 4/4.
        assertEquals(7 * 48, AppContext.getInstance().model.getMeasureLength());
    }

    @Test
    public void applyStaysHiddenWhileNothingChanged() {
        // Apply's visibility is measured against this default 4/4 signature with subdivision 4.
        assertEquals(new TimeSignature(4, 4, 4), AppContext.getInstance().model.getTiming());
        assertEquals(View.INVISIBLE, applyVisibility());
        turn(R.id.pickerSubdivision, 1);
        assertEquals(View.VISIBLE, applyVisibility());
        // Turning back to the starting index hides Apply again, so visibility follows whether the
        // pickers differ from the song, not whether any picker was moved.
        turn(R.id.pickerSubdivision, 2);
        assertEquals(View.INVISIBLE, applyVisibility());
    }
}
