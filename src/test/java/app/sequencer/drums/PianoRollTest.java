package app.sequencer.drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import app.core.AppContext;
import app.data.EventBase;
import app.data.NoteEvent;
import app.data.PlayEvent;
import app.listeners.EventListener;
import app.sequence.Sequencer;
import app.timeline.model.FloatItem;
import app.util.NoteUtils;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The piano roll (view 4), driven from the main screen by touches on its grid and by its menus. */
@RunWith(RobolectricTestRunner.class)
public class PianoRollTest {
    private MainScreen screen;
    private PatternKeysFragment keys;

    @Before
    public void open() {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_nav_piano_roll);
        keys = (PatternKeysFragment) screen.content();
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    /** The view position of a grid point given in columns and rows. */
    private float[] at(float col, float row) {
        float[] p = {col, row};
        keys.geometry.toViewCoords(p, 0, 2);
        return p;
    }

    private void touch(int action, long down, float[] p) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        keys.sequencerView.dispatchTouchEvent(e);
        e.recycle();
        MainScreen.run(30);
    }

    private void tap(int col, int row) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, at(col + 0.5f, row + 0.5f));
        touch(MotionEvent.ACTION_UP, down, at(col + 0.5f, row + 0.5f));
    }

    private void drag(float col, float row, float toCol, float toRow) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, at(col, row));
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, down, at(col + (toCol - col) * i / 4, row + (toRow - row) * i / 4));
        }
        touch(MotionEvent.ACTION_UP, down, at(toCol, toRow));
    }

    /** Picks an item from the options menu. */
    private MenuItem option(int id) {
        MenuItem item = ((Toolbar) screen.activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        screen.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        MainScreen.run(50);
        return ((Toolbar) screen.activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Picks a shown item from the action mode's bar. */
    private void action(int id) {
        MenuItem item = keys.actionMode.getMenu().findItem(id);
        assertTrue(item.isVisible() && item.isEnabled());
        keys.onActionItemClicked(keys.actionMode, item);
        MainScreen.run(50);
    }

    private void floating(int id) {
        View button = keys.floatingMenu.findViewById(id);
        assertEquals(View.VISIBLE, keys.floatingMenu.getVisibility());
        button.performClick();
        MainScreen.run(50);
    }

    /** The pattern's notes as "ppq on|off key velocity" lines, and the grid drawn without a fault. */
    private String notes() {
        View root = keys.getView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder sb = new StringBuilder();
        for (EventBase e : keys.sequencerState.timeline.getEntries()) {
            NoteEvent n = (NoteEvent) e;
            sb.append(n.ppq).append(n.status == 144 ? " on " : " off ").append(n.track).append(' ').append(n.note).append(';');
        }
        return sb.toString();
    }

    private int selected() {
        return keys.pencilTool.getSession().getTouchInfo().getSelectedNotes().size();
    }

    @Test
    public void pencilAddsSelectsMovesAndStretchesNotes() {
        // Columns are 12 ticks; row 0 is key 84. A new note is 4 columns long and selected.
        tap(2, 3);
        assertEquals("24 on 81 125;71 off 81 0;", notes());
        tap(9, 5);
        assertEquals("24 on 81 125;71 off 81 0;108 on 79 125;155 off 79 0;", notes());
        tap(3, 3);
        assertEquals(1, selected());
        assertEquals("1", keys.actionMode.getTitle().toString());
        drag(3.5f, 3.5f, 6.5f, 5.5f); // three columns right, two rows down
        assertEquals("60 on 79 125;107 off 79 0;108 on 79 125;155 off 79 0;", notes());
        drag(8.8f, 5.5f, 10.8f, 5.5f); // its right end, into the next note: blocked
        assertEquals("60 on 79 125;107 off 79 0;108 on 79 125;155 off 79 0;", notes());
        drag(12.8f, 5.5f, 14.8f, 5.5f); // the next note's right end: two columns longer
        assertEquals("60 on 79 125;107 off 79 0;108 on 79 125;179 off 79 0;", notes());
        keys.actionMode.finish();
        MainScreen.run(50);
        assertFalse(option(R.id.action_enable_length).isChecked());
        drag(8.8f, 5.5f, 9.8f, 4.5f); // without length mode the right end moves the note
        assertEquals("72 on 80 125;108 on 79 125;119 off 80 0;179 off 79 0;", notes());
    }

    @Test
    public void rectSelectsInsertsAndDeletes() {
        tap(2, 3);
        tap(9, 5);
        keys.actionMode.finish();
        MainScreen.run(50);
        option(R.id.action_bluerect_toggle);
        tap(1, 2); // an empty cell: a one-cell rect
        assertEquals(0, selected());
        drag(2, 3, 5, 3); // its corner, three columns right
        action(R.id.action_insert_new);
        assertEquals("12 on 82 125;24 on 81 125;59 off 82 0;71 off 81 0;108 on 79 125;155 off 79 0;", notes());
        tap(0, 1);
        drag(1, 2, 13, 6); // its corner, over all three notes
        assertEquals(3, selected());
        assertFalse(keys.actionMode.getMenu().findItem(R.id.action_insert_new).isVisible());
        action(R.id.action_remove);
        assertEquals("", notes());
    }

    @Test
    public void copyAndPaste() {
        tap(2, 3);
        keys.actionMode.finish();
        option(R.id.action_bluerect_toggle);
        tap(3, 3); // the note: a rect around it
        tap(3, 3); // again inside: the clipboard buttons
        floating(R.id.action_copy);
        tap(7, 6);
        tap(7, 6);
        floating(R.id.action_paste); // on the copied key, from the tapped column
        assertEquals("24 on 81 125;71 off 81 0;84 on 81 125;131 off 81 0;", notes());
    }

    @Test
    public void cutAndPaste() {
        tap(2, 3);
        keys.actionMode.finish();
        option(R.id.action_bluerect_toggle);
        tap(3, 3);
        tap(3, 3);
        floating(R.id.action_cut);
        assertEquals("", notes());
        tap(7, 6);
        tap(7, 6);
        floating(R.id.action_paste);
        assertEquals("84 on 81 125;131 off 81 0;", notes());
    }

    @Test
    public void undoAndRedo() {
        tap(2, 3);
        tap(9, 5);
        action(R.id.action_undo);
        assertEquals("24 on 81 125;71 off 81 0;", notes());
        action(R.id.action_undo);
        assertEquals("", notes());
        assertFalse(keys.actionMode.getMenu().findItem(R.id.action_undo).isEnabled());
        action(R.id.action_redo);
        assertEquals("24 on 81 125;71 off 81 0;", notes());
    }

    @Test
    public void velocityModeKeepsTheNotesLeftEnd() {
        tap(2, 3);
        assertEquals(125 / 127f, ((FloatItem) keys.cellContainer.getItem(3, 2)).floatValue, 0.001f);
        drag(2.2f, 3.5f, 4.2f, 3.5f); // the left end moves the note
        assertEquals("48 on 81 125;95 off 81 0;", notes());
        keys.actionMode.finish();
        MainScreen.run(50);
        assertTrue(option(R.id.action_enable_velocity).isChecked());
        drag(4.2f, 3.5f, 6.2f, 3.5f); // now it is the velocity handle
        assertEquals("48 on 81 125;95 off 81 0;", notes());
        drag(5.5f, 3.5f, 7.5f, 3.5f);
        assertEquals("72 on 81 125;119 off 81 0;", notes());
    }

    @Test
    public void theNotesPlayWithTheSong() {
        // A song whose synth track 102 plays the piano roll's pattern from its start.
        Sequencer song = AppContext.getInstance().model;
        NoteUtils.attachTrack(song, 102);
        PlayEvent clip = new PlayEvent();
        clip.track = 102;
        clip.instrumentId = 202;
        song.getPattern(301).timeline.insertSorted(clip);
        screen.selectDrawerItem(R.id.action_nav_piano_roll);
        keys = (PatternKeysFragment) screen.content();
        tap(2, 3);
        keys.actionMode.finish();
        option(R.id.action_project_mode_song);
        final List<EventBase> played = new ArrayList<>();
        AppContext.getInstance().player.addListener(new EventListener() {
            @Override
            public void notifyEvents(List<EventBase> events) {
                played.addAll(events);
            }

            @Override
            public void filterEvents(List<EventBase> pairs, List<EventBase> filtered) {
            }
        });
        AppContext.getInstance().player.play();
        MainScreen.run(800);
        AppContext.getInstance().player.pause();
        // The editor's filter keeps the notes of its own clip: the synth module's (index 1).
        List<EventBase> ours = new ArrayList<>();
        keys.getEventFilter().filterEvents(played, ours);
        NoteEvent on = (NoteEvent) ours.get(0);
        assertEquals(1, on.index);
        assertEquals("24 81 125", on.ppq + " " + on.track + " " + on.note);
    }
}
