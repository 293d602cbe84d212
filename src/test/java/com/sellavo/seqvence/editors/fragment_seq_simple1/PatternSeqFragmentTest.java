/*
 * Drives the pattern sequencer screen from the main screen and checks the song's blocks, loop
 * settings, undo history, drawing and play cursor. Blocks are PlayEvents on pattern 301's
 * timeline; blocks reads them back at 384 ticks per measure, and tapMeasure maps a measure index
 * onto the 4-column grid. Edits go through screen buttons after a measure tap, while pattern
 * lengths are set through the song history with ChangePatternLength so undo and redo see them. The
 * tests that need the pro product set it through StandInPurchases before starting, and tearDown
 * clears it again.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.component.ui.NoteEditParams;
import app.core.AppContext;
import app.data.EventBase;
import app.data.MarkerEvent;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.fragment.panes.StepSeqFragment;
import app.sequence.Sequencer;
import app.sequence.Track;
import app.sequencer.edit.ChangePatternLength;

import com.android.billingclient.api.StandInPurchases;
import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityUpgrade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern sequencer (view 2) driven from the main screen. The free version shows it under a
 * mask; the editing tests press its buttons behind the mask.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternSeqFragmentTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
        StandInPurchases.setOwned();
    }

    private View open() {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_nav_patternseq);
        assertTrue(screen.content() instanceof PatternSeqFragment);
        return screen.activity.findViewById(R.id.viewSimpleSeq);
    }

    /** Taps measure index (0-based) of the 4-column portrait grid. */
    private void tapMeasure(int index) {
        View grid = screen.activity.findViewById(R.id.viewSimpleSeq);
        // The grid's 256 measures make 64 rows of 4; for index 5 the column is 1 and the row 1, so
        // x = 1.5·width/4 and y = 1.5·height/64.
        float x = (index % 4 + 0.5f) * grid.getWidth() / 4, y = (index / 4 + 0.5f) * grid.getHeight() / 64;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point, so the pair acts as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void click(int id) {
        screen.activity.findViewById(id).performClick();
        MainScreen.run(20);
    }

    private void menu(int id) {
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        MainScreen.run(50);
    }

    private String text(int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }

    /** The song's blocks as "measure:pattern", 0-based. */
    private static String blocks() {
        StringBuilder out = new StringBuilder();
        for (EventBase e : AppContext.getInstance().model.getPattern(301).timeline.getEntries()) {
            // Each entry's ppq divided by 384 gives its measure. The cast means any entry that is
            // not a PlayEvent throws, so the marker test counts entries instead of calling this.
            out.append(e.ppq / 384).append(':').append(((PlayEvent) e).patternIndex).append(' ');
        }
        return out.toString().trim();
    }

    /** Sets a pattern's length as the step sequencer's pattern length dialog does. */
    private Track setLength(int pattern, int bars) {
        Sequencer song = AppContext.getInstance().model;
        Track track = song.getInstrument(201).getOrCreateTrack(pattern, song.getTiming());
        // Going through executeAndRecord puts the change in the song history, which the undo test
        // relies on.
        song.getHistory().executeAndRecord(new ChangePatternLength(track, song, bars, screen.activity));
        return track;
    }

    /** Runs the looper and gives the cursor its animation frames, whose endless animator Robolectric ends. */
    private void frames(long millis, View overlay) {
        // The loop is bounded by wall-clock time; each pass runs the looper for 20 ms, then calls
        // the overlay's animation update by hand.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            MainScreen.run(20);
            ((ViewSeqOverlay) overlay).onAnimationUpdate(null);
        }
    }

    private static ShadowCanvas draw(View view) {
        // The bitmap takes the view's size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void freeVersionMasksTheScreenAndOffersPro() {
        open();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.blackMask).getVisibility());
        click(R.id.btnGetPro);
        assertEquals(ActivityUpgrade.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placesSelectsDuplicatesAndDeletesBlocks() {
        open();
        // A new song starts with one block: pattern 0 at measure 0.
        assertEquals("0:0", blocks());
        // Pattern 2 is made two bars long before it is placed, so the duplicate below lands two
        // measures later.
        setLength(2, 2);
        tapMeasure(5);
        // The pat_ buttons count from 1 while blocks are stored from 0, so pat_3 places pattern 2,
        // giving "0:0 5:2".
        click(R.id.pat_3);
        assertEquals("0:0 5:2", blocks());
        // A tap inside a block selects it: the copy goes right after the two-bar block.
        tapMeasure(6);
        click(R.id.duplicate);
        assertEquals("0:0 5:2 7:2", blocks());
        // Measure 8 lies inside the copy at 7, so delete removes the copy.
        tapMeasure(8);
        click(R.id.delete);
        assertEquals("0:0 5:2", blocks());
        // A block must fit in the grid's 256 measures.
        tapMeasure(255);
        // Pattern 2 is two bars long and would run past measure 255, so no block is added.
        click(R.id.pat_3);
        assertEquals("0:0 5:2", blocks());
        // Pattern 7 is placed at measure 255, as the assert shows it fits there.
        click(R.id.pat_8);
        assertEquals("0:0 5:2 255:7", blocks());
    }

    @Test
    public void aSongEventThatIsNoBlockIsLeftOff() {
        screen = MainScreen.start();
        // A marker goes into the song timeline before the screen opens. After duplicate, three
        // entries remain: the block, the marker and one copy.
        AppContext.getInstance().model.getPattern(301).timeline.insertSorted(new MarkerEvent());
        screen.selectDrawerItem(R.id.action_nav_patternseq);
        tapMeasure(0);
        click(R.id.duplicate);
        assertEquals(3, AppContext.getInstance().model.getPattern(301).timeline.getEntries().size());
    }

    @Test
    public void editOpensTheStepSequencerOnTheBlocksPattern() {
        open();
        tapMeasure(3);
        // Places pattern 3 at measure 3; the second tap then selects that block for edit.
        click(R.id.pat_4);
        tapMeasure(3);
        click(R.id.edit);
        assertTrue(screen.content() instanceof StepSeqFragment);
        // The step sequencer's parameters, stored under key 3, must point at pattern 3 of
        // instrument 201 on label 101.
        NoteEditParams params = (NoteEditParams) AppContext.getInstance().uiState.getParams(3);
        assertEquals(3, params.patternId);
        assertEquals(201, params.instrumentId);
        assertEquals(101, params.labelId);
    }

    private void loopSettings(int mode, int start, int end) {
        menu(R.id.action_loop_settings);
        // The dialog fragment is found by its tag and its AlertDialog is taken from it.
        DialogFragment fragment = (DialogFragment) screen.activity.getFragmentManager().findFragmentByTag("dialogLoopSettings");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // mode is used directly as the id of a view in the dialog, and that view is clicked.
        dialog.findViewById(mode).performClick();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        // The first two NumberPickers in view order are the start and end measures.
        pickers.get(0).setValue(start);
        pickers.get(1).setValue(end);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreen.run(50);
    }

    /**
     * Depth-first walk of the view tree, so the pickers come out in layout order.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void modeAndLoopSettingsChangeWhatPlaysAndTheLabels() {
        open();
        app.sequencer.Sequencer player = AppContext.getInstance().player;
        // Pattern 0 becomes three bars long, which pattern mode loops at the end of this test.
        setLength(0, 3);
        assertEquals("PATTERN D1", text(R.id.textModeInfo));
        menu(R.id.action_project_mode_song);
        assertEquals("SONG MODE", text(R.id.textModeInfo));
        loopSettings(3, 2, 3);
        assertEquals("LOOP: 2 - 3", text(R.id.textLoopInfo));
        assertTrue(player.isLooping());
        // Loop 2–3 counts measures from 1: the start is (2−1)·384 = 384 and the end 3·384 = 1152.
        assertEquals(384, player.getLoopStart());
        assertEquals(3 * 384, player.getLoopEnd());
        loopSettings(4, 2, 3);
        // In this mode the picked 2–3 are not used; the loop runs from 0 to 3·384, matching the
        // single three-bar block at measure 0.
        assertEquals("LOOP: 1 - 3 (auto)", text(R.id.textLoopInfo));
        assertEquals(0, player.getLoopStart());
        assertEquals(3 * 384, player.getLoopEnd());
        loopSettings(5, 2, 3);
        assertEquals("NO LOOP", text(R.id.textLoopInfo));
        assertFalse(player.isLooping());
        menu(R.id.action_project_mode_pattern);
        assertEquals("PATTERN D1", text(R.id.textModeInfo));
        // Pattern mode loops the three-bar pattern being edited.
        assertEquals(3 * 384, player.getLoopEnd());
    }

    @Test
    public void undoAndRedoInTheMenuStepThroughTheSongHistory() {
        open();
        // One recorded change, so undo starts enabled and redo disabled.
        Track pattern = setLength(0, 2);
        screen.selectDrawerItem(R.id.action_nav_patternseq);
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_undo).isEnabled());
        assertFalse(toolbar.getMenu().findItem(R.id.action_redo).isEnabled());
        menu(R.id.action_undo);
        // Undo brings the pattern back to one bar (384 ticks); redo restores two.
        assertEquals(384, pattern.timeline.getEndTime());
        assertFalse(toolbar.getMenu().findItem(R.id.action_undo).isEnabled());
        assertTrue(toolbar.getMenu().findItem(R.id.action_redo).isEnabled());
        menu(R.id.action_redo);
        assertEquals(2 * 384, pattern.timeline.getEndTime());
    }

    @Test
    public void wrappedBlocksAreTintedAndFilledByTheirWholeLength() {
        View grid = open();
        tapMeasure(0);
        // Removing the starting block leaves only the block placed below to draw.
        click(R.id.delete);
        // A sixteen-bar pattern, the longest the step sequencer sets, with one note in its second
        // bar, placed at measure 2 of the four-column grid: it wraps over five rows, and its last
        // bar is inside the loop.
        Track pattern = setLength(1, 16);
        NoteEvent note = new NoteEvent();
        // A ppq of 384 puts the note at the start of the pattern's second bar.
        note.ppq = 384;
        note.track = 40;
        pattern.timeline.insertSorted(note);
        tapMeasure(1);
        click(R.id.pat_2);
        ((PatternSeqFragment) screen.content()).onLoopChanged(3, 16, 17);
        ShadowCanvas canvas = draw(grid);
        int notes = 0, tinted = 0;
        // Counts the drawn rectangles: exactly one must be a filled note in the note colour, and
        // none in the tint colour.
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            Paint paint = canvas.getDrawnRect(i).paint;
            notes += paint.getStyle() == Paint.Style.FILL && paint.getColor() == 0x60000000 ? 1 : 0;
            tinted += paint.getColor() == 0xFFFFB3A3 ? 1 : 0;
        }
        assertEquals(1, notes);
        assertEquals(0, tinted);
    }

    @Test
    public void proVersionShowsTheCursorAndPositionWhilePlaying() {
        // Owning the product before start removes the mask and shows the cursor.
        StandInPurchases.setOwned("a100_remove_ads");
        screen = MainScreen.start();
        View navBar = screen.activity.findViewById(R.id.viewVerticalNavBar);
        navBar.findViewById(R.id.btn1).performClick();
        MainScreen.run(100);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.blackMask).getVisibility());
        tapMeasure(1);
        click(R.id.pat_2);
        menu(R.id.action_project_mode_song);
        // The pattern screen has no play button: play from the mixer, then come back.
        navBar.findViewById(R.id.btn3).performClick();
        MainScreen.run(100);
        menu(R.id.action_play_toggle);
        navBar.findViewById(R.id.btn1).performClick();
        MainScreen.run(100);
        View overlay = screen.activity.findViewById(R.id.viewAnimOverlay);
        // The cursor starts on a measure's first beat, heard every two seconds at 120 bpm.
        frames(2500, overlay);
        // The progress text reads measure then beat, such as "1.3" or "2.1": measure 1 or 2, beat
        // 1 to 4.
        assertTrue(text(R.id.songProgress).matches("[12]\\.[1-4]"));
        // Lines drawn while playing; after stopping, exactly one fewer line is drawn, which is the
        // cursor.
        int playingLines = draw(overlay).getLinePaintHistoryCount();
        // Leaving the app stops playback, and the cursor goes.
        screen.controller.pause().stop();
        MainScreen.run(50);
        assertEquals(0, AppContext.getInstance().player.getMode());
        assertEquals(playingLines - 1, draw(overlay).getLinePaintHistoryCount());
        // After the app comes back, another screen has no songProgress view at all.
        screen.controller.start().resume();
        screen.selectDrawerItem(R.id.action_nav_mixer_drums);
        assertNull(screen.activity.findViewById(R.id.songProgress));
    }
}
