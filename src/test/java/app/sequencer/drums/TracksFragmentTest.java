/*
 * Robolectric tests for the song's tracks screen. They open it from the main screen's drawer, tap
 * and drag on its grid in column and row units, and use its action mode, floating clipboard menu,
 * toolbar items and dialogs. They read back the clips of song pattern 301, pattern lengths and the
 * grid's cell items. A beat column here is 96 ticks, so the 64-column snap of moves and inserts is
 * 6144 ticks, or 16 bars of 384. Gesture helpers share downTime so a press and its later events
 * form one gesture, and idle drains the main looper after each step so results can be read at
 * once.
 */
package app.sequencer.drums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import app.component.ui.DialogFactory;
import app.component.ui.NoteEditParams;
import app.core.AppContext;
import app.data.EventBase;
import app.data.MarkerEvent;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.fragment.panes.StepSeqFragment;
import app.sequence.Sequencer;
import app.timeline.model.StringItem;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivitySynthProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/** The tracks screen (view 1), driven from the main screen as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class TracksFragmentTest {
    /**
     * Set by open on first use, or by a test that needs the screen before the tracks view is
     * built.
     */
    private MainScreen screen;
    private TracksFragment tracks;
    /**
     * The song model from the app context; its pattern 301 holds the clips as PlayEvents on track
     * ids.
     */
    private Sequencer song;
    /**
     * The current gesture's down time, set on each ACTION_DOWN and reused by its move and up
     * events.
     */
    private long downTime;

    @After
    public void tearDown() {
        screen.finish();
    }

    private void open() {
        // Reuses a screen a test already started, so that test's changes to the model are there
        // when the tracks view opens.
        if (screen == null) {
            screen = MainScreen.start();
        }
        screen.selectDrawerItem(R.id.action_nav_tracks);
        // The tracks fragment, found by its tag among the content's child fragments.
        tracks = (TracksFragment) screen.content().getChildFragmentManager()
                .findFragmentByTag("fragmentTracks");
        song = AppContext.getInstance().model;
    }

    private static void idle() {
        // Runs every task queued on the main looper so taps and clicks take effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch on the grid at a point given in columns and rows. */
    private void touch(int action, float column, float row) {
        float[] p = {column, row};
        // Grid units become view pixels in place; fractional rows such as 0.5 hit the middle of a
        // track.
        tracks.geometry.toViewCoords(p, 0, 2);
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        tracks.sequencerView.dispatchTouchEvent(e);
        // Each event is recycled after dispatch and obtained fresh for the next.
        e.recycle();
        idle();
    }

    private void tap(float column, float row) {
        // Down and up at one point, with no move between.
        touch(MotionEvent.ACTION_DOWN, column, row);
        touch(MotionEvent.ACTION_UP, column, row);
    }

    private void drag(float column, float row, float toColumn, float toRow) {
        // One move straight to the target, then the lift there.
        touch(MotionEvent.ACTION_DOWN, column, row);
        touch(MotionEvent.ACTION_MOVE, toColumn, toRow);
        touch(MotionEvent.ACTION_UP, toColumn, toRow);
    }

    private void actionItem(int id) {
        // The action mode must be open; performIdentifierAction returns false when the item isn't
        // found, which fails the assert.
        assertTrue(tracks.actionMode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private void optionsItem(int id) {
        // Toolbar items are run through the toolbar's menu, as if tapped.
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Two taps on the first track at a column bring up the clipboard buttons; one is pressed. */
    private void clipboardButton(float column, int id) {
        // Row 0.5 is the middle of track 0, and the floating menu must be visible before its
        // button is pressed.
        tap(column, 0.5f);
        tap(column, 0.5f);
        assertEquals(View.VISIBLE, tracks.floatingMenu.getVisibility());
        tracks.floatingMenu.findViewById(id).performClick();
        idle();
    }

    /** Pattern 301's clips as "tick track instrument/pattern". */
    private String clips() {
        List<String> list = new ArrayList<>();
        // Each entry is cast to PlayEvent, and the entries come in timeline order.
        for (EventBase e : song.getPattern(301).timeline.getEntries()) {
            PlayEvent p = (PlayEvent) e;
            list.add(p.ppq + " " + p.track + " " + p.instrumentId + "/" + p.patternIndex);
        }
        return list.toString();
    }

    private int patternLength(int instrument, int pattern) {
        // A pattern's length is its timeline's end time in ticks.
        return song.getInstrument(instrument).getTrack(pattern).timeline.getEndTime();
    }

    @Test
    public void selectsAClipAndMovesIt() {
        open();
        // A fresh song holds one clip: tick 0, track 101, instrument 201, pattern 0.
        assertEquals("[0 101 201/0]", clips());
        // Tapping the clip's column selects it and starts action mode with one item.
        tap(2, 0.5f);
        assertEquals("1", tracks.actionMode.getTitle().toString());
        // The overview snaps moves to 16 bars (64 beat columns).
        drag(2, 0.5f, 66, 0.5f);
        // Sixty-four columns is 16 bars, or 6144 ticks, and the grid cell moves from column 0 to
        // column 64.
        assertEquals("[6144 101 201/0]", clips());
        assertNull(tracks.cellContainer.getItem(0, 0));
        assertNotNull(tracks.cellContainer.getItem(0, 64));
        // A drag released short of half a snap leaves the clip where it is.
        drag(66, 0.5f, 90, 0.5f);
        // The 24 columns from 66 to 90 fall short of 32, half a snap, so the tick stays 6144.
        assertEquals("[6144 101 201/0]", clips());
    }

    @Test
    public void aSongEventThatIsNoClipIsLeftOffTheGrid() {
        // Started before open so the marker is already in pattern 301 when the grid is built.
        screen = MainScreen.start();
        MarkerEvent marker = new MarkerEvent();
        marker.track = 101;
        AppContext.getInstance().model.getPattern(301).timeline.insertSorted(marker);
        open();
        // The clip's label D1 still fills cell 0,0 even with the marker on the same track.
        assertEquals("D1", ((StringItem) tracks.cellContainer.getItem(0, 0)).label);
    }

    @Test
    public void insertsAClipOnATrack() {
        open();
        // Column 70 snaps to the 16-bar block at column 64, tick 6144.
        tap(70, 0.5f);
        actionItem(R.id.action_insert_new);
        // The new clip plays pattern 1 of instrument 201, which is created 6144 ticks long.
        assertEquals("[0 101 201/0, 6144 101 201/1]", clips());
        assertEquals(6144, patternLength(201, 1));
        // The cell kind reads 64, which matches the clip's 6144 ticks at 96 per column.
        assertEquals(64, tracks.cellContainer.getItem(0, 64).getKind());
    }

    @Test
    public void resizesAClip() {
        open();
        tap(2, 0.5f);
        // Drag the selection's bottom right corner 16 bars on, then resize the clip to it.
        drag(4, 1, 68, 1);
        // Resizing sets the pattern to the selection's end: its 384 ticks plus the 64 columns
        // dragged makes 6528 ticks, 68 columns, as the cell kind shows.
        actionItem(R.id.action_resize);
        assertEquals(384 + 6144, patternLength(201, 0));
        assertEquals(68, tracks.cellContainer.getItem(0, 0).getKind());
    }

    @Test
    public void deletesAClip() {
        open();
        tap(2, 0.5f);
        // Removing the clip empties pattern 301, clears its cell and ends action mode.
        actionItem(R.id.action_remove);
        assertEquals("[]", clips());
        assertNull(tracks.cellContainer.getItem(0, 0));
        assertNull(tracks.actionMode);
    }

    @Test
    public void copiesAndPastesAClip() {
        open();
        // Copied from column 2 and pasted at column 70, which snaps to tick 6144, still on pattern
        // 0.
        clipboardButton(2, R.id.action_copy);
        clipboardButton(70, R.id.action_paste);
        assertEquals("[0 101 201/0, 6144 101 201/0]", clips());
        assertNotNull(tracks.cellContainer.getItem(0, 64));
    }

    @Test
    public void cutsAClipAndPastesItBack() {
        open();
        // Cutting removes the clip at once, and pasting at column 70 brings it back at tick 6144.
        clipboardButton(2, R.id.action_cut);
        assertEquals("[]", clips());
        assertNull(tracks.cellContainer.getItem(0, 0));
        clipboardButton(70, R.id.action_paste);
        assertEquals("[6144 101 201/0]", clips());
    }

    @Test
    public void makeUniqueGivesAPastedClipItsOwnPattern() {
        open();
        // A step at tick 96 gives pattern 0 some content, so the copy made by make-unique can be
        // compared byte for byte.
        NoteEvent step = new NoteEvent();
        step.ppq = 96;
        song.getInstrument(201).getTrack(0).timeline.insertSorted(step);
        clipboardButton(2, R.id.action_copy);
        clipboardButton(70, R.id.action_paste);
        // Ends the paste's action mode so the next tap starts a fresh selection.
        tracks.actionMode.finish();
        tap(66, 0.5f);
        // Make-unique ends action mode and points the pasted clip at a new pattern 1, labelled D2,
        // whose bytes match pattern 0.
        actionItem(R.id.action_pattern_make_unique);
        assertNull(tracks.actionMode);
        assertEquals("[0 101 201/0, 6144 101 201/1]", clips());
        byte[] source = song.getInstrument(201).getTrack(0).timeline.toBytes();
        assertArrayEquals(source, song.getInstrument(201).getTrack(1).timeline.toBytes());
        assertEquals("D2", ((StringItem) tracks.cellContainer.getItem(0, 64)).label);
        // Undo puts the clip back on pattern 0 and removes pattern 1.
        optionsItem(R.id.action_undo);
        assertEquals("[0 101 201/0, 6144 101 201/0]", clips());
        assertNull(song.getInstrument(201).getTrack(1));
    }

    @Test
    public void loopItemFlipsTheSongsLoop() {
        open();
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        // The player's class is app.sequencer.Sequencer, not the imported app.sequence.Sequencer
        // that types song.
        app.sequencer.Sequencer player = AppContext.getInstance().player;
        // Pattern mode loops its measure whatever the item says.
        optionsItem(R.id.action_loop_mode_toggle);
        // The item sets loop mode 5, and the player loops.
        assertEquals(5, AppContext.getInstance().transport.getLoopMode());
        assertTrue(player.isLooping());
        // The loop is toggled back before leaving; song mode is then picked on the step sequencer
        // and the tracks screen is opened again.
        optionsItem(R.id.action_loop_mode_toggle);
        screen.selectDrawerItem(R.id.action_nav_stepseq);
        optionsItem(R.id.action_project_mode_song);
        open();
        // In song mode the player loops and the item is checked, and each toggle flips both.
        assertTrue(player.isLooping());
        assertTrue(toolbar.getMenu().findItem(R.id.action_loop_mode_toggle).isChecked());
        optionsItem(R.id.action_loop_mode_toggle);
        assertFalse(player.isLooping());
        assertFalse(toolbar.getMenu().findItem(R.id.action_loop_mode_toggle).isChecked());
        optionsItem(R.id.action_loop_mode_toggle);
        assertTrue(player.isLooping());
        assertTrue(toolbar.getMenu().findItem(R.id.action_loop_mode_toggle).isChecked());
    }

    @Test
    public void editOpensTheStepSequencerOnThatPattern() {
        open();
        tap(70, 0.5f);
        actionItem(R.id.action_insert_new);
        // Edit runs on the clip just inserted, pattern 1 of instrument 201.
        actionItem(R.id.action_edit);
        MainScreen.run(100);
        DialogFactory project = AppContext.getInstance().uiState;
        // The app switches to view 3, with params naming track 101, instrument 201 and pattern 1.
        assertEquals(3, project.getCurrentView());
        NoteEditParams params = (NoteEditParams) project.getParams(3);
        assertEquals(101, params.labelId);
        assertEquals(201, params.instrumentId);
        assertEquals(1, params.patternId);
        assertTrue(screen.content() instanceof StepSeqFragment);
    }

    @Test
    public void undoesAndRedoesAMove() {
        open();
        tap(2, 0.5f);
        drag(2, 0.5f, 66, 0.5f);
        // Undo restores tick 0 and cell column 0, and redo brings back 6144 and column 64.
        optionsItem(R.id.action_undo);
        assertEquals("[0 101 201/0]", clips());
        assertNotNull(tracks.cellContainer.getItem(0, 0));
        optionsItem(R.id.action_redo);
        assertEquals("[6144 101 201/0]", clips());
        assertNotNull(tracks.cellContainer.getItem(0, 64));
    }

    private void chooseType(int row, int type) {
        // The channel row in the compact list; clicking it selects it, and its add button must
        // then show.
        View channel = tracks.getView().findViewById(R.id.scrollViewChannelsCompact)
                .findViewById(ids[row]);
        channel.performClick();
        idle();
        View add = channel.findViewById(R.id.btnAddNew);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
        // The type chooser is a dialog fragment tagged dialogChannelType, and clicking item type
        // in its list picks the type.
        DialogFragment dialog = (DialogFragment) tracks.getFragmentManager()
                .findFragmentByTag("dialogChannelType");
        shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(type);
        idle();
    }

    /**
     * The views of the five channel rows, indexed by row.
     */
    private static final int[] ids = {R.id.chn1, R.id.chn2, R.id.chn3, R.id.chn4, R.id.chn5};

    @Test
    public void choosesATracksType() {
        open();
        // Row 3 is channel 104, which is 101 plus the row; list item 1 gives it type 2 and index
        // 3.
        chooseType(3, 1);
        assertEquals(2, song.getChannel(104).getType());
        assertEquals(3, song.getChannel(104).getIndex());
        // The track's strip in the details pane now shows its controls and opens its properties.
        View strip = screen.content().getChildFragmentManager()
                .findFragmentByTag("fragmentTrackDetails").getView().findViewById(ids[3]);
        assertEquals(View.VISIBLE, strip.findViewById(R.id.groupControls).getVisibility());
        // Settings opens the synth properties activity for track 104.
        strip.findViewById(R.id.imgBtnSettings).performClick();
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ActivitySynthProperties.class.getName(), intent.getComponent().getClassName());
        assertEquals(104, intent.getIntExtra("track_id", 0));
        // Row 4 with item 0 makes channel 105 type 1 with index 4.
        chooseType(4, 0);
        assertEquals(1, song.getChannel(105).getType());
        assertEquals(4, song.getChannel(105).getIndex());
        // A clip inserted on the synth track refers to a synth pattern.
        tap(2, 3.5f);
        actionItem(R.id.action_insert_new);
        // The new clip sits on track 104 with instrument 202, and it is listed before the clip at
        // the same tick on track 101.
        assertEquals("[0 104 202/0, 0 101 201/0]", clips());
    }

    @Test
    public void setsTheTempoFromTheMenuAndShowsItInTheTitle() {
        open();
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        // The tempo item's title is the tempo followed by bpm, 120 at the start.
        assertEquals("120bpm", toolbar.getMenu().findItem(R.id.action_tempo).getTitle().toString());
        optionsItem(R.id.action_tempo);
        DialogFragment dialog = (DialogFragment) tracks.getFragmentManager().findFragmentByTag("dialogTempo");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The picker is searched for through the dialog's whole view tree.
        NumberPicker picker = findPicker(alert.getWindow().getDecorView());
        picker.setValue(90);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the song holds 90 bpm and the title follows.
        MainScreen.run(50);
        assertEquals(90.0, song.getBpm(), 0.0);
        assertEquals("90bpm", toolbar.getMenu().findItem(R.id.action_tempo).getTitle().toString());
    }

    private static NumberPicker findPicker(View view) {
        // Depth first in child order: the first picker found is returned, or null if the tree
        // holds none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NumberPicker p = findPicker(group.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void playShowsTheLoopBoundsAndTheCursor() throws Exception {
        open();
        // The grid's private state holds markedColumn, which is -1 before play.
        Object view = field(tracks.sequencerView, "state");
        assertEquals(-1, field(view, "markedColumn"));
        Toolbar toolbar = screen.activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_play_toggle, 0));
        // The cursor follows the beats heard: it reaches the second one.
        for (int i = 0; i < 30 && (int) field(view, "markedColumn") < 1; i++) {
            // Up to 30 runs of 100 each before giving up.
            MainScreen.run(100);
        }
        assertTrue((int) field(view, "markedColumn") >= 1);
        // Pattern mode loops one measure: columns 0 to 4, marked on the time strip.
        float[] loop = {0, 0, 4, 0};
        // Row 0 at columns 0 and 4 becomes pixels; the band must span x from column 0 to column 4
        // and y from 0 to the grid's top offset.
        tracks.geometry.toViewCoords(loop, 0, 4);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        tracks.sequencerView.draw(canvas);
        // The legacy canvas shadow records every rectangle drawn, so the loop band can be found
        // among them.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        boolean band = false;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
            band |= r.left == loop[0] && r.right == loop[2] && r.top == 0
                    && r.bottom == tracks.geometry.getOffsetY();
        }
        assertTrue(band);
        // The first text drawn is the clip label D1.
        assertEquals("D1", drawn.getDrawnTextEvent(0).text);
    }

    private static Object field(Object o, String name) throws Exception {
        // Only fields declared on the object's own class are found, not inherited ones.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
