/*
 * Robolectric tests that drive the drum step sequencer through touches on its grid, toolbar menu
 * items, channel lists and dialogs. They then read back the pattern, the engine's queue, view
 * state and started intents. Each test calls start, which opens the main screen with or without
 * the ad-removal purchase and caches the drums fragment and grid; tearDown finishes the screen and
 * resets the purchases. Touch helpers turn grid cells into pixels through the fragment's geometry.
 * Most checks compare the pattern with the string that steps builds, where a column is 12 ticks
 * and row r is key 36 + r.
 */
package app.sequencer.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import app.component.ui.NoteEditParams;
import app.core.AppContext;
import app.data.EventBase;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.data.ValueEvent;
import app.fragment.panes.StepSeqFragment;
import app.protocol.event.EventSamplerChanged;
import app.timeline.model.OffsetItem;
import app.util.codec.GainMath;

import com.android.billingclient.api.StandInPurchases;
import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.EventQueue;
import com.sellavo.seqvence.editors.activities.ActivityBrowserDrumSample;
import com.sellavo.seqvence.editors.activities.ActivityBrowserKits;
import com.sellavo.seqvence.editors.activities.ActivityBrowserSeqs;
import com.sellavo.seqvence.editors.activities.ActivityDrumSampleProperties;
import com.sellavo.seqvence.editors.activities.ActivityUpgrade;
import com.sellavo.seqvence.editors.channels.ChannelListView;
import com.sellavo.seqvence.editors.view.ViewSequencer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The step sequencer (view 3), driven through its views and menus as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class StepSequencerTest {
    /**
     * Set by start and finished by tearDown, so every test must call start first or tearDown fails
     * on null.
     */
    private MainScreen screen;
    /**
     * The drums pattern fragment found by its tag; the checks read its sequencerState, geometry,
     * cellContainer and actionMode directly.
     */
    private DrumsSequencerFragment drums;
    /**
     * The grid view that touch sends its events to; its pixel coordinates come from
     * drums.geometry.
     */
    private ViewSequencer grid;

    @After
    public void tearDown() {
        // Ends the screen so the next test builds a fresh one.
        screen.finish();
        // Called with no products, which resets the purchase that start(true) marked as owned, so
        // a later test begins unpaid.
        StandInPurchases.setOwned();
    }

    /**
     * The purchase is set before MainScreen.start, so the screen is built already knowing it.
     */
    private void start(boolean pro) {
        if (pro) {
            StandInPurchases.setOwned("a100_remove_ads");
        }
        screen = MainScreen.start();
        drums = (DrumsSequencerFragment) child("fragmentPatternDrums");
        grid = screen.activity.findViewById(R.id.viewSequencer);
    }

    /**
     * Looks up a child fragment of the main content by tag, such as the drums pattern or the
     * details pane.
     */
    private Fragment child(String tag) {
        return screen.content().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The pattern on screen, each note as key@tick:velocity. */
    private String steps() {
        // The order is the timeline's, so two notes at one tick appear as the timeline keeps them,
        // as in the paste test where key 39 comes before 36; every entry is cast to NoteEvent.
        String s = "";
        for (EventBase e : drums.sequencerState.timeline.getEntries()) {
            s += " " + e.track + "@" + e.ppq + ":" + ((NoteEvent) e).note;
        }
        return s.trim();
    }

    /** A finger down on the middle of a grid cell, moved dy pixels, held, lifted. */
    private void touch(int column, int row, float dy) {
        // The cell centre in grid units; toViewCoords turns this x,y pair into pixels in place.
        float[] p = {column + 0.5f, row + 0.5f};
        drums.geometry.toViewCoords(p, 0, 2);
        // All events share one down time so the view sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // With dy 48 the five moves land at 12, 24, 36, 48 and 48 pixels, 180 ms apart; a dy of 0
        // sends no moves at all, which makes a plain tap.
        for (int i = 1; i <= 5 && dy != 0; i++) { // the last move holds still: no fling
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 180 * i, MotionEvent.ACTION_MOVE, p[0], p[1] + dy * Math.min(i, 4) / 4, 0));
        }
        // The lift comes at the full offset, a second after the press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, p[0], p[1] + dy, 0));
        // Gives the screen a run after each gesture, before the caller reads the pattern.
        MainScreen.run(20);
    }

    private void menu(int id) {
        // Clicks the item through the activity's shadow as if it were picked from the options
        // menu, then runs the screen.
        shadowOf(screen.activity).clickMenuItem(id);
        MainScreen.run(20);
    }

    private Menu toolbarMenu() {
        // The toolbar's menu, read for item titles and for enabled or checked states.
        return ((Toolbar) screen.activity.findViewById(R.id.toolbar)).getMenu();
    }

    private ChannelListView channels(int id) {
        // One of the two channel lists, the compact one or the details one, chosen by view id.
        return screen.activity.findViewById(id);
    }

    /** Runs the action with the render thread held and returns what it queued for the engine. */
    private List<EventBase> sentToEngine(Runnable action) throws Exception {
        // The engine is stopped while the action runs, so what the action queues stays in the
        // private queue field and is read here.
        AudioEngine engine = AppContext.getInstance().soundGenerator;
        engine.stop();
        action.run();
        // queue is a private field of AudioEngine, so it is opened with setAccessible.
        Field queue = AudioEngine.class.getDeclaredField("queue");
        queue.setAccessible(true);
        List<EventBase> sent = new ArrayList<>();
        ((EventQueue) queue.get(engine)).collectEvents(-1, 0, sent); // the events sent at once
        // Started again so the later steps of the test have a running engine.
        engine.start();
        return sent;
    }

    private void assertStarted(Class<?> activity, String extras) {
        // Takes the next started activity off the shadow's list, so each call checks one intent in
        // launch order.
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        String s = "";
        // The extras are sorted by key, which fixes the expected string, for example track_id=101
        // voiceIndex=1.
        for (String key : new TreeSet<>(intent.getExtras().keySet())) {
            s += " " + key + "=" + intent.getExtras().get(key);
        }
        assertEquals(extras, s.trim());
    }

    @Test
    public void tapTurnsStepsOnAndOffOnTheFreeRowsOnly() {
        start(false);
        // Column 2, row 1 gives key 37 at tick 24 with velocity 127.
        touch(2, 1, 0);
        assertEquals("37@24:127", steps());
        touch(3, 1, 0); // the same sixteenth: columns snap to steps of two
        // The second tap lands on the same step and removes it.
        assertEquals("", steps());
        touch(4, 6, 0); // row 7 is Pro only
        assertEquals("", steps());
    }

    @Test
    public void proEditsAllTwelveRowsAndTheChannelListsScrollWithTheGrid() {
        // With Pro all twelve rows take steps and the grid is not masked.
        start(true);
        touch(9, 5, -200); // a drag off the steps scrolls
        // Both channel lists follow the grid's vertical scroll to the same whole pixel.
        assertTrue(drums.geometry.getScrollY() > 0);
        assertEquals((int) drums.geometry.getScrollY(), channels(R.id.scrollViewChannelsCompact).getScrollY());
        assertEquals((int) drums.geometry.getScrollY(), channels(R.id.scrollViewChannelsDetails).getScrollY());
        // Row 11 is key 47 (36 + 11) at column 0, tick 0.
        touch(0, 11, 0);
        assertEquals("47@0:127", steps());
        assertEquals(View.GONE, drums.getView().findViewById(R.id.blackMask).getVisibility());
    }

    @Test
    public void dragsChangeVelocityOrMicroTimingAsTheStepModeSays() {
        start(false);
        // Turns on the kick at column 4, tick 48, with full velocity 127.
        touch(4, 0, 0);
        touch(4, 0, 48); // a row down: half the velocity, on the quarter steps
        // Velocity 127 halves to 63 while the tick stays 48.
        assertEquals("36@48:63", steps());

        // The step mode dialog opens on item 0, the velocity mode used above.
        menu(R.id.action_step_mode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 1, 1); // micro timing
        touch(4, 0, -48); // a row up: 3/8 of a column later
        // Tick 48 moves to 52, and the cell item keeps the offset of 4 while the step stays in
        // column 4.
        assertEquals("36@52:63", steps());
        assertEquals(4, ((OffsetItem) drums.cellContainer.getItem(0, 4)).offset);
        touch(4, 0, 0); // the shifted step is still the one in its cell
        assertEquals("", steps());
    }

    @Test
    public void tappingAChannelPreviewsItsVoiceAndHighlightsItInBothLists() throws Exception {
        start(false);
        ChannelListView list = channels(R.id.scrollViewChannelsCompact);
        // Clicking channel row 2 queues its preview note for the engine, and the first queued
        // event is read.
        List<EventBase> sent = sentToEngine(() -> ((View) list.getChannel(2)).performClick());
        NoteEvent note = (NoteEvent) sent.get(0);
        // Key 38 is row 2's key (36 + 2).
        assertEquals("38 144 0", note.track + " " + note.status + " " + note.index);
        // The selection is shared: the compact list, the step sequencer fragment's selection and
        // the details list all show row 2.
        assertEquals(2, list.getActivatedItemPosition());
        assertEquals(2, ((StepSeqFragment) screen.content()).getSelection().getSelectedIndex());
        assertEquals(2, channels(R.id.scrollViewChannelsDetails).getActivatedItemPosition());
    }

    @Test
    public void longPressedRowsAreCopiedPastedAndDeleted() {
        start(false);
        // Two kicks on row 0, at column 0 (tick 0) and column 8 (tick 96).
        touch(0, 0, 0);
        touch(8, 0, 0);
        rowAction(0, R.id.action_copy);
        // Pasting into row 3 copies both steps as key 39 at the same ticks.
        rowAction(3, R.id.action_paste);
        assertEquals("39@0:127 36@0:127 39@96:127 36@96:127", steps());
        // Deleting row 0 removes its steps and leaves the pasted row.
        rowAction(0, R.id.action_delete);
        assertEquals("39@0:127 39@96:127", steps());
    }

    private void rowAction(int row, int action) {
        ((View) channels(R.id.scrollViewChannelsCompact).getChannel(row)).performLongClick();
        assertEquals("1", drums.actionMode.getTitle());
        drums.onActionItemClicked(drums.actionMode, drums.actionMode.getMenu().findItem(action));
        assertNull(drums.actionMode);
    }

    @Test
    public void patternLengthDialogSetsTheBars() {
        start(false);
        // The dialog's custom view holds the bars picker as its first child, and the pattern
        // starts at 1 bar.
        menu(R.id.action_pattern_len);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker bars = (NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(1, bars.getValue());
        bars.setValue(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.run(20);
        // Two bars end at tick 768, 384 per bar, and span 64 columns of 12 ticks each.
        assertEquals(768, drums.sequencerState.timeline.getEndTime());
        assertEquals(64, drums.geometry.getColumn());
    }

    @Test
    public void clearUndoAndRedoFromTheMenu() {
        start(false);
        // A fresh screen has nothing to undo.
        assertFalse(toolbarMenu().findItem(R.id.action_undo).isEnabled());
        touch(0, 0, 0);
        menu(R.id.action_pattern_clear);
        assertEquals("", steps());
        menu(R.id.action_undo);
        assertEquals("36@0:127", steps());
        assertTrue(toolbarMenu().findItem(R.id.action_redo).isEnabled());
        menu(R.id.action_redo);
        assertEquals("", steps());
        // The first undo brings back the cleared step and the second removes the tapped step,
        // which leaves nothing to undo.
        menu(R.id.action_undo);
        menu(R.id.action_undo);
        assertEquals("", steps());
        assertFalse(toolbarMenu().findItem(R.id.action_undo).isEnabled());
    }

    @Test
    public void patternMenuSwitchesThePatternItsTitleAndWhatPatternModePlays() {
        start(false);
        // A step in pattern 1 tells the patterns apart.
        touch(0, 0, 0);
        // The title is D plus the one-based pattern number, while the params and the play event
        // store the zero-based index 2.
        menu(R.id.action_pattern_3);
        assertEquals("D3", toolbarMenu().findItem(R.id.action_pattern_selection).getTitle());
        assertEquals("", steps());
        assertEquals(2, ((NoteEditParams) AppContext.getInstance().uiState.getParams(3)).patternId);
        // Pattern 302's first entry is a play event, and its patternIndex now points at index 2.
        assertEquals(2, ((PlayEvent) AppContext.getInstance().model.getPattern(302).timeline.getEntries().get(0)).patternIndex);
        // Switching back shows pattern 1's step again.
        menu(R.id.action_pattern_1);
        assertEquals("D1", toolbarMenu().findItem(R.id.action_pattern_selection).getTitle());
        assertEquals("36@0:127", steps());
    }

    @Test
    public void detailsPaneSetsGainMuteAndSoloAndOpensTheSampleActivities() throws Exception {
        // With Pro the details pane is not masked.
        start(true);
        View row = (View) channels(R.id.scrollViewChannelsDetails).getChannel(1);
        SeekBar gain = row.findViewById(R.id.seekVolume);
        // A press and a lift at a quarter of the bar's width set the gain, and the stopped engine
        // keeps the change queued.
        List<EventBase> sent = sentToEngine(() -> {
            long t = SystemClock.uptimeMillis();
            gain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gain.getWidth() / 4f, 5, 0));
            gain.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, gain.getWidth() / 4f, 5, 0));
        });
        ValueEvent e = (ValueEvent) sent.get(0);
        assertEquals("0 122", e.index + " " + e.intParam); // voice 1's gain on the kit
        // The float sent is the bar's progress passed through positionToDb with 1000, then through
        // dbToGain.
        assertEquals(GainMath.dbToGain(MenuUtils.positionToDb(gain.getProgress(), 1000)), e.floatParam, 1e-6);

        row.findViewById(R.id.textChanNum).performClick(); // mute
        // Muting sets voice 1's state in the bank to 2.
        assertEquals(2, drums.sequenceSettings.getBank().getStates()[1]);
        row.findViewById(R.id.textSolo).performClick();
        // After solo, voice 1's state is 12 and voices 0 and 2 hold 1.
        assertEquals("[1, 12, 1]", Arrays.toString(Arrays.copyOf(drums.sequenceSettings.getBank().getStates(), 3)));
        // Both lists show that state in the low four bits of their channel 1 view.
        assertEquals(12, channels(R.id.scrollViewChannelsCompact).getChannel(1).getState() & 0xf);
        assertEquals(12, channels(R.id.scrollViewChannelsDetails).getChannel(1).getState() & 0xf);

        // Settings and replace-sound each open their activity with track 101 and voice 1.
        row.findViewById(R.id.imgBtnSettings).performClick();
        assertStarted(ActivityDrumSampleProperties.class, "track_id=101 voiceIndex=1");
        row.findViewById(R.id.imgBtnReplaceSound).performClick();
        assertStarted(ActivityBrowserDrumSample.class, "track_id=101 voiceIndex=1");
    }

    @Test
    public void unpaidPanesAreMaskedAndTheMenuOpensTheSlidingPaneAndTheBrowsers() {
        start(false);
        // Unpaid, both the details pane and the drums pane show a visible black mask.
        assertEquals(View.VISIBLE, child("fragmentDrumsDetails").getView().findViewById(R.id.blackMask).getVisibility());
        assertEquals(View.VISIBLE, drums.getView().findViewById(R.id.blackMask).getVisibility());
        // The get-Pro button starts the upgrade activity.
        drums.getView().findViewById(R.id.btnGetPro).performClick();
        assertEquals(ActivityUpgrade.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

        SlidingPaneLayout pane = screen.activity.findViewById(R.id.slidingPanel);
        // Toggling twice opens the sliding pane and then closes it, and slide waits for each.
        menu(R.id.action_toggle_left_pane);
        slide(pane, true);
        menu(R.id.action_toggle_left_pane);
        slide(pane, false);

        // The kits browser starts with destination 0, the sequences browser with pattern 0 and set
        // 201.
        menu(R.id.action_drum_kits);
        assertStarted(ActivityBrowserKits.class, "destinationId=0");
        menu(R.id.action_drum_seqs);
        assertStarted(ActivityBrowserSeqs.class, "pattern_id=0 set_id=201");
    }

    /** Draws the window until the pane has slid, as the display would. */
    private void slide(SlidingPaneLayout pane, boolean open) {
        // Drawing the decor view into a bitmap moves the pane's slide along; up to 50 rounds of
        // running the screen and drawing are tried before the state is checked.
        View root = screen.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50 && pane.isOpen() != open; i++) {
            MainScreen.run(20);
            root.draw(new Canvas(bitmap));
        }
        assertEquals(open, pane.isOpen());
    }

    @Test
    public void playFlashesThePlayedRowsAndMarksTheBeatColumnsInEitherMode() throws Exception {
        start(false);
        // Columns 0, 8, 16 and 24 are ticks 0, 96, 192 and 288 on row 0.
        for (int column = 0; column < 32; column += 8) {
            touch(column, 0, 0); // the kick on every beat
        }
        View kick = ((View) channels(R.id.scrollViewChannelsCompact).getChannel(0)).findViewById(R.id.textDiode);
        View snare = ((View) channels(R.id.scrollViewChannelsCompact).getChannel(1)).findViewById(R.id.textDiode);
        // The grid's private state object holds markedColumn, reached by reflection on its runtime
        // class.
        Field state = ViewSequencer.class.getDeclaredField("state");
        state.setAccessible(true);
        Field marked = state.get(grid).getClass().getDeclaredField("markedColumn");
        marked.setAccessible(true);
        // Starting playback puts the player in mode 1.
        menu(R.id.action_play_toggle);
        assertEquals(1, AppContext.getInstance().player.getMode());
        Set<Integer> columns = new TreeSet<>();
        int flashes = 0;
        // For 2.5 seconds of wall time, each round runs the screen once, records the marked column
        // and counts frames in which the kick's diode is fully opaque; the empty snare row must
        // never light.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            // In the last second, while the transport is in mode 2, song mode is picked from the
            // menu; the transport must be in mode 1 afterwards, so play covers both modes.
            if (System.currentTimeMillis() > end - 1000 && AppContext.getInstance().transport.getMode() == 2) {
                menu(R.id.action_project_mode_song);
            }
            MainScreen.run(1);
            columns.add(marked.getInt(state.get(grid)));
            flashes += kick.getBackground().getAlpha() == 255 ? 1 : 0;
            assertEquals(0, snare.getBackground().getAlpha());
        }
        assertEquals(1, AppContext.getInstance().transport.getMode());
        // Stopping returns the player to mode 0.
        menu(R.id.action_play_toggle);
        assertEquals(0, AppContext.getInstance().player.getMode());
        // Columns 0, 8 and 16 must have been marked, and nothing may be marked but beat columns or
        // -1.
        assertTrue(columns.toString(), columns.containsAll(List.of(0, 8, 16)));
        assertTrue(List.of(-1, 0, 8, 16, 24).containsAll(columns));
        // The kick must be lit in at least three frames.
        assertTrue(flashes >= 3);
    }

    @Test
    public void samplerChangesRetitleOnlyTheRowsTheGridHas() {
        start(false);
        // Both titles are set to old first so that a retitle shows.
        ChannelListView list = channels(R.id.scrollViewChannelsCompact);
        list.setChannelTitle(1, "old");
        list.setChannelTitle(2, "old");
        EventSamplerChanged changed = new EventSamplerChanged();
        changed.voiceIndexes = new int[] {1, 40}; // voice 40 has no row and no name
        changed.useVoiceSubset = 1;
        // Listeners are told of the change: row 1 takes its voice name, and row 2, which is not in
        // the list, keeps old.
        AppContext.getInstance().playbackController.notifyListeners(2, changed, null);
        assertEquals("snare", title(list, 1));
        assertEquals("old", title(list, 2));
    }

    private static String title(ChannelListView list, int row) {
        return ((TextView) ((View) list.getChannel(row)).findViewById(R.id.textTitle)).getText().toString();
    }

    @Test
    public void pinchedInTheGridDrawsThirtySecondsAndTapsLandOnThem() {
        start(false);
        // Two fingers on one line at x 60 and 260; the second moves right 30 pixels every 20 ms up
        // to 560, spreading them from 200 to 500 pixels apart.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 60));
        grid.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 260));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(fingers(t + 20 * i, MotionEvent.ACTION_MOVE, 60, 260 + 30 * i));
        }
        // The second pointer lifts before the first, as a real pinch ends.
        grid.dispatchTouchEvent(fingers(t + 300, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 560));
        grid.dispatchTouchEvent(fingers(t + 310, MotionEvent.ACTION_UP, 60));
        MainScreen.run(20);
        // The zoom level's stride drops to 1, so each column is now its own step.
        assertEquals(1, drums.geometry.getLevel().getStride());
        // The grid is drawn once at the new zoom before the tap.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        // Column 3 no longer snaps to column 2 as in the tap test; it lands on tick 36, which is 3
        // times 12.
        touch(3, 0, 0);
        assertEquals("36@36:127", steps());
    }

    /** Fingers at these x positions, on one line across the grid. */
    private static MotionEvent fingers(long time, int action, float... x) {
        // Pointer ids follow the array index, and every finger sits at y 200.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x[i];
            coords[i].y = 200;
        }
        // Down time and event time are the same and the pointer count comes from x; meta and
        // button state are zero, precision is 1, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(time, time, action, x.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
