/*
 * Static helpers shared by the sequencer editors. They keep a track's grid items in step with
 * edited or removed events, and they dispatch and refresh toolbar menu items. Each handle method
 * checks the item id, acts on the model it is given and returns true only if it consumed the item,
 * so a caller can try them one after another. The matching update method reads the checked,
 * enabled or icon state back from the same model, so calling it after a change keeps the menu in
 * step. Grid cells come from dividing event ticks by tickSize, and rows come from
 * ChannelSource.trackToRow.
 */
package app.sequencer.drums;

import android.support.v7.view.ActionMode;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import app.util.codec.Preconditions;
import app.core.AppContext;
import app.data.EventBase;
import app.sequence.Config;
import app.sequencer.Sequencer;
import app.ui.rows.ChannelSource;
import app.timeline.model.TrackItem;
import app.timeline.model.TrackModel;
import app.sequence.tool.EditTool;
import app.sequence.tool.ToolContext;
import app.sequencer.edit.UndoHistory;
import app.seq.events.EventListUtils;
import app.seq.events.EventRemovalRequest;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityExportSong;
import com.sellavo.seqvence.editors.view.ViewSequencer;

import java.util.ArrayList;
import java.util.List;

public class MenuUtils {

    /**
     * Moves grid items to follow edited events. keys hold each event's old track and tick, and
     * output holds the edited event at the same index. With tickSize 24, an old position of 96 and
     * a new ppq of 144 on the same track, item 4 is taken out and put back as item 6. All removals
     * happen before any insertion, so an item moved into a slot that another moved item is leaving
     * is not removed or overwritten by that other move.
     */
    public static void moveItems(EventRemovalRequest result, ChannelSource cs, TrackModel trackModel, int tickSize) {
        // The two lists are paired by index, so they must have the same length.
        Preconditions.check(result.keys.size() == result.output.size());

        final int numRemoveEvents = result.keys.size();
        // pendingItems is a shared static buffer, and clearing it here drops the items left over
        // from the previous call.
        pendingItems.clear();

        // remove old instances
        for (int i = 0; i < numRemoveEvents; ++i) {
            EventListUtils.EventKey key = result.keys.get(i);

            // Integer division maps every tick inside a cell to that cell; for example, 100 / 24
            // gives index 4.
            final int itemIndex = key.position / tickSize;
            TrackItem item = trackModel.removeItem(cs.trackToRow(key.track), itemIndex);

            EventBase ev = result.output.get(i);

            int newGroup = cs.trackToRow(ev.track);
            int newItemIndex = ev.ppq / tickSize;

            // The same item object is reused, and only its coordinates change before it is put
            // back in.
            item.groupIndex = newGroup;
            item.itemIndex = newItemIndex;

            pendingItems.add(item);
        }

        // insert the items at their new positions
        for (TrackItem item : pendingItems) {
            trackModel.putItem(item.groupIndex, item.itemIndex, item);
        }
    }


    /**
     * Removes the grid item at each event's row and cell, using the same tick-to-cell division as
     * moveItems; the events themselves are only read.
     */
    public static void removeItems(List<EventBase> data, ChannelSource cs,
                                       TrackModel trackRepr, int tickSize) {
        for (EventBase ev : data) {
            final int group = cs.trackToRow(ev.track);
            final int itemIndex = ev.ppq / tickSize;

            trackRepr.removeItem(group, itemIndex);
        }
    }

    /**
     * Scratch list that holds items between the remove pass and the insert pass of moveItems;
     * because it is static, all callers share it.
     */
    private static List<TrackItem> pendingItems = new ArrayList<>(10);

    // toggle corresponding flag in EditTool
    public static boolean toggleFlagMenuItem(MenuItem item, EditTool ctx, ViewSequencer gridView) {
        // Returns false for any other id so the caller can pass the item on. XOR flips one bit and
        // keeps the rest, so modifiers 6 become 4 when length is toggled.
        boolean handled = true;
        // handle toggles for flags of EditTool context (2: length, 4: velocity)
        switch (item.getItemId()) {
            case R.id.action_enable_length:
                ctx.setModifiers(ctx.getModifiers() ^ 2);
                // Redraw the grid so it shows the changed modifiers.
                gridView.postInvalidateOnAnimation();
                break;
            case R.id.action_enable_velocity:
                ctx.setModifiers(ctx.getModifiers() ^ 4);
                gridView.postInvalidateOnAnimation();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Sets each toggle's checked state from the same bit that toggleFlagMenuItem flips; items
     * missing from the menu are skipped.
     */
    public static void updateFlagMenuItems(Menu menu, EditTool ctx) {
        MenuItem item;
        item = menu.findItem(R.id.action_enable_length);
        if (item != null) {
            item.setChecked((ctx.getModifiers() &
                    2) != 0);
        }
        item = menu.findItem(R.id.action_enable_velocity);
        if (item != null) {
            item.setChecked((ctx.getModifiers() &
                    4) != 0);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///// Leave only specified menu items
    ///////////////////////////////////////////////////////////////////////////////
    public static void showOnlyMenuItems(Menu menu, List<Integer> ids) {
        // Every item in the menu is checked: it is shown and enabled if its id is in ids, and
        // hidden and disabled otherwise.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);

            boolean includes = ids.contains(item.getItemId());
            if (includes) {
                item.setVisible(true);
                item.setEnabled(true);

                // When kept, the make-unique action is always moved to the overflow instead of the
                // bar.
                if (item.getItemId() == R.id.action_pattern_make_unique) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }

            } else {
                item.setVisible(false);
                item.setEnabled(false);
            }
        }
    }

    //=========================================================================
    public static void setCountLabel(ActionMode label, int count) {
        // A count of zero or less clears the title instead of showing a number.
        if (count > 0) {
            label.setTitle(Integer.toString(count));
        } else {
            label.setTitle("");
        }
    }

    //=========================================================================
    public static boolean handleUndoRedoItem(MenuItem item, ToolContext ctx) {
        // Undo and redo go through the tool context; any other id returns false.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_undo:
                ctx.undo();
                break;
            case R.id.action_redo:
                ctx.redo();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    //=========================================================================
    public static void updateUndoRedoItems(Menu menu, ToolContext ctx) {
        // Each action is enabled only while the tool context reports something to undo or redo.
        MenuItem item;

        item = menu.findItem(R.id.action_undo);
        if (item != null) {
            item.setEnabled(ctx.canUndo());
        }
        item = menu.findItem(R.id.action_redo);
        if (item != null) {
            item.setEnabled(ctx.canRedo());
        }
    }

    //=========================================================================
    public static boolean handleUndoRedoItem(MenuItem item, UndoHistory history) {
        // Same dispatch as the ToolContext overload, but applied straight to an UndoHistory.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_undo:
                history.undo();
                break;
            case R.id.action_redo:
                history.redo();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    //=========================================================================
    public static void updateUndoRedoItems(Menu menu, UndoHistory history) {
        // Mirrors the ToolContext version, reading canUndo and canRedo from the history.
        MenuItem item = menu.findItem(R.id.action_undo);
        if (item != null) {
            item.setEnabled(history.canUndo());
        }
        item = menu.findItem(R.id.action_redo);
        if (item != null) {
            item.setEnabled(history.canRedo());
        }
    }

    //=========================================================================
    public static boolean handlePlayToggleItem(MenuItem item, Sequencer playContext) {
        boolean handled = true;

        // Mode 0 starts playback and any other mode pauses it. The sequencer then notifies with
        // action 2, the bit that SequencerFragment.onChanged tests on its playback source to
        // rebuild the menu and the progress indicator.
        if (item.getItemId() == R.id.action_play_toggle) {
            // mode 0: stopped
            if (playContext.getMode() == 0) {
                playContext.play();
            } else {
                playContext.pause();
            }

            playContext.notifyListeners(2, null, null);
        } else {
            handled = false;
        }
        return handled;
    }

    //=========================================================================
    public static void updatePlayToggleIcon(Menu menu, Sequencer playContext) {
        MenuItem item = menu.findItem(R.id.action_play_toggle);
        if (item != null) {
            // Mode 1 shows the pause icon and mode 0 the play icon; any other mode fails the
            // precondition check.
            int icon = -1;
            if (playContext.getMode() == 1) {
                icon = R.drawable.ic_pause_white_24dp;
            } else if (playContext.getMode() == 0) {
                icon = R.drawable.ic_play_arrow_white_24dp;
            } else {
                Preconditions.check(false);
            }

            item.setIcon(icon);
        }
    }


    public static boolean handleProjectModeItem(MenuItem item, Config project) {
        boolean handled = true;

        // Each mode item switches only when the project is in the other mode, so picking the
        // current mode changes nothing and sends no notification. An actual switch notifies
        // listeners with action 1.
        if (item.getItemId() == R.id.action_project_mode_pattern) {
            if (project.getMode() == 1) {
                project.setMode(2);
                project.notifyListeners(1, null, null);
            }
        } else if (item.getItemId() == R.id.action_project_mode_song) {
            if (project.getMode() == 2) {
                project.setMode(1);
                project.notifyListeners(1, null, null);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    //=========================================================================
    public static void updateProjectModeIcon(Menu menu, Config project) {
        MenuItem item = menu.findItem(R.id.action_project_mode);
        if (item != null) {
            // Mode 1 shows the repeat icon and mode 2 the repeat-one icon; any other mode fails
            // the precondition check.
            int icon = -1;
            if (project.getMode() == 1) {
                icon = R.drawable.ic_repeat_white_24dp;
            } else if (project.getMode() == 2) {
                icon = R.drawable.ic_repeat_one_white_24dp;
            } else {
                Preconditions.check(false);
            }

            item.setIcon(icon);
        }
    }


    //=========================================================================
    public static void updateBlackMask(View root) {
        // The mask is hidden when the store reports pro and shown otherwise; a layout without the
        // mask view is left alone.
        if (AppContext.getInstance().store.isPro()) {
            View hardMask = root.findViewById(R.id.blackMask);
            if (hardMask != null) hardMask.setVisibility(View.GONE);
        } else {
            View hardMask = root.findViewById(R.id.blackMask);
            if (hardMask != null) hardMask.setVisibility(View.VISIBLE);
        }
    }

    //=========================================================================
    public static void bindGetProButton(View root, View.OnClickListener listener) {
        // activate 'Get Seqvence Pro' button for free version
        if (!AppContext.getInstance().store.isPro()) {
            // A root without the button is skipped.
            Button button = root.findViewById(R.id.btnGetPro);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///// BLUE RECT MENU
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean handleBlueRectItem(MenuItem item, EditTool toolContext,
                                             ViewSequencer view) {
        boolean handled = true;

        // Bit 8 holds the blue-rect mode. If the tool no longer reports rect mode after the flip,
        // its current session is ended before the redraw.
        if (item.getItemId() == R.id.action_bluerect_toggle) {
            toolContext.setModifiers(toolContext.getModifiers() ^ 8);

            if (!toolContext.isRectMode()) toolContext.endSession(); // reset it
            view.postInvalidateOnAnimation();
        } else handled = false;

        return handled;
    }

    //=========================================================================
    public static void updateBlueRectIcon(Menu menu, EditTool toolContext) {
        MenuItem item = menu.findItem(R.id.action_bluerect_toggle);
        if (item != null) {
            // The icon is blue while bit 8 is set, the same bit that handleBlueRectItem flips.
            final boolean isBlue = (toolContext.getModifiers() & 8) != 0;
            int resId = isBlue ? R.drawable.ic_bluerect2_blue_24dp
                    : R.drawable.ic_bluerect2_white_24dp;
            item.setIcon(resId);
        }
    }

    public static boolean handleExportItem(MenuItem item, Activity activity) {
        boolean handled = true;

        // Opens the export screen with no extras; other ids return false.
        if (item.getItemId() == R.id.action_export) {
            Intent intent = new Intent(activity, ActivityExportSong.class);
            activity.startActivity(intent);
        } else {
            handled = false;
        }

        return handled;
    }


    // convert controller position to dB value in range -60 .. +24
    public static double positionToDb(double value, double max) {
        // Linear map of value/max onto an 84 dB span. With max 100, value 0 gives -60, value 50
        // gives -18 and value 100 gives +24.
        return -60.0 + 84 * (value / max);
    }

    // convert DB value in range -60 .. +24 to position
    public static double dbToPosition(double db, double max) {
        // Inverse of positionToDb: with max 100, -18 dB gives 42 / 84 * 100 = 50.
        return (db - (-60.0)) / 84.0 * max;
    }
}
