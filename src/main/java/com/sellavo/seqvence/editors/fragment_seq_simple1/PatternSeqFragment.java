/*
 * A fragment that shows a grid of bar cells where pattern blocks are laid out along a song track.
 * Each block is a PlayEvent on the track taken from the sequencer, and its width in bars is the
 * referenced pattern's end time divided by ticksPerBar. Taps from SeqTouchHandler set
 * drawData.selected, and the button handlers place, duplicate, edit or delete the block at that
 * cell, then notify the track and the sequencer. onChanged reacts to the track, player, history,
 * note queue and playback by rebuilding drawData.items and refreshing the loop, mode and
 * song-position labels. onCreateView must run before onActivityCreated, which uses seqView;
 * onDestroyView removes every listener both methods add.
 */
package com.sellavo.seqvence.editors.fragment_seq_simple1;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;
import app.core.AppContext;
import app.data.EventBase;
import app.data.PlayEvent;
import app.observer.Listener;
import app.observer.Observable;
import app.sequence.Config;
import app.sequence.PatternTrack;
import app.sequence.Sequencer;
import app.sequence.Track;
import app.ui.NoteQueue;
import app.util.NoteUtils;
import app.component.ui.DialogFactory;
import app.component.ui.NoteEditParams;
import app.seq.dialogs.LoopSettingsDialog;
import app.seq.events.EventListUtils;
import app.sequencer.drums.MenuUtils;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityMain;

import java.util.ArrayList;
import java.util.List;

public class PatternSeqFragment extends Fragment implements
        Listener, View.OnClickListener, SeqTouchHandler.SeqTapListener, LoopSettingsDialog.LoopListener {

    private Sequencer sequencer;
    private ViewSimpleSeq seqView;
    private ViewSeqOverlay overlay;
    private SeqTouchHandler touchHandler;

    /**
     * Grid state shared with the view, the overlay and the touch handler; selected is a cell
     * index, with -1 meaning nothing is selected.
     */
    private SeqGrid drawData;

    private PatternTrack track;
    /**
     * Set to 101 in onActivityCreated; it is written into PlayEvent.track for new blocks and is
     * the filter that reloadItems and deleteSelected use to find this fragment's blocks.
     */
    private int patternId;
    /**
     * Set to 201 in onActivityCreated and used as the instrument whose patterns are placed.
     */
    private int trackId;

    /**
     * Supplies the project mode and the loop settings edited through LoopSettingsDialog;
     * updateLoopInfo reads the loop from here only in mode 2 and from player otherwise.
     */
    protected Config playback;
    private app.sequencer.Sequencer player;
    private NoteQueue noteQueue;

    private DialogFactory actions;

    private TextView modeInfo;
    private TextView loopInfo;
    /**
     * Reused buffer that reloadItems clears and refills on every call.
     */
    private List<PlayEvent> selectedItems = new ArrayList<>(16);

    /**
     * Places pattern listIndex at the selected column if the block fits in the grid. Events of
     * this track that fall inside the new block's range are removed first, so the new block
     * replaces whatever it overlaps.
     */
    private void placePattern(int listIndex) {
        if (0 <= drawData.selected && drawData.selected < drawData.size()) {
            TimeSignature time = sequencer.getTiming();
            // Start tick of the selected cell; for example, if ticksPerBar were 1920, cell 3 would
            // start at tick 5760.
            int ppq = time.ticksPerBar * drawData.selected;
            // The pattern is fetched, or created if absent, because its end time gives the block
            // width checked below.
            PatternTrack pattern = sequencer.getInstrument(trackId).getOrCreateTrack(listIndex, time);
            // As in duplicateSelected: reloadItems never shows a block that runs past the grid.
            if (drawData.selected + pattern.timeline.getEndTime() / time.ticksPerBar > drawData.size()) {
                return;
            }
            EventListUtils.removeEventsInRange(track.timeline.getEntries(), ppq, ppq + pattern.timeline.getEndTime(), patternId);

            PlayEvent event = new PlayEvent();
            event.track = patternId;
            event.ppq = ppq;
            event.instrumentId = trackId;
            event.patternIndex = listIndex;
            event.extra = 0;
            track.timeline.insertSorted(event);
            // Event 101 makes onChanged rebuild the blocks and select the cell at event.ppq.
            track.notifyListeners(101, event, null);
            // onChanged in this fragment has no branch for the sequencer itself, so this reaches
            // the model's other listeners.
            sequencer.notifyListeners(5, null, null);
        }
    }

    /**
     * Copies the block that starts at the selected cell to the cell right after its end and moves
     * the selection there.
     */
    private void duplicateSelected() {
        if (0 <= drawData.selected && drawData.selected < drawData.size() - 1) {
            LabeledSpan span = findBlock(drawData.selected);
            if (null != span) {
                TimeSignature time = sequencer.getTiming();
                Track pattern = sequencer.getInstrument(trackId).getTrack(span.lane);
                int col = pattern.timeline.getEndTime() / time.ticksPerBar;
                int toCol = drawData.selected + col;
                // The copy must end inside the grid; for example, a 2-bar block at cell 4 in a
                // 256-cell grid gives toCol 6, and 6 + 2 = 8 fits.
                if (toCol + col <= drawData.size()) {
                    // placePattern reads drawData.selected, so the selection has to move before
                    // the call.
                    drawData.selected = toCol;
                    placePattern(span.lane);
                }
            }
        }
    }

    /**
     * Switches the shared UI state to view 3 and fills its NoteEditParams with the instrument, the
     * block's pattern and the label before notifying, so listeners see complete parameters.
     */
    private void editSelected() {
        if (0 <= drawData.selected && drawData.selected < drawData.size()) {
            LabeledSpan span = findBlock(drawData.selected);
            if (null != span) {
                actions.setCurrentView(3);
                NoteEditParams params = (NoteEditParams) actions.getParams(3);
                params.instrumentId = this.trackId;
                params.patternId = span.lane;
                params.labelId = this.patternId;
                actions.notifyListeners(1, null, null);
            }
        }
    }

    private void openUpgradeActivity() {
        Activity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ((ActivityMain) activity).openUpgradeActivity();
        }
    }

    private void deleteSelected() {
        if (0 <= drawData.selected && drawData.selected < drawData.size()) {
            TimeSignature time = sequencer.getTiming();
            // Only the first cell of a block counts here, since findBlock matches span starts
            // only.
            if (null != findBlock(drawData.selected)) {
                int pos = drawData.selected * time.ticksPerBar;
                // Removes the event at the block's start tick that belongs to this fragment's
                // track id.
                EventBase event = EventListUtils.takeEvent(track.timeline.getEntries(), pos, patternId);
                // onChanged casts this event to PlayEvent and reads its ppq to set the selection.
                track.notifyListeners(103, event, null);
                sequencer.notifyListeners(5, null, null);
            }
        }
    }

    /**
     * Rebuilds drawData.items from this track's PlayEvents, one span per block, measured in whole
     * bars.
     */
    private void reloadItems() {
        drawData.items.clear();
        selectedItems.clear();
        collectItems(track.timeline.getEntries(), patternId, selectedItems);

        TimeSignature config = sequencer.getTiming();
        for (int i = 0; i < selectedItems.size(); i++) {
            PlayEvent playEvent = selectedItems.get(i);
            Track pattern = sequencer.getInstrument(playEvent.instrumentId)
                    .getOrCreateTrack(playEvent.patternIndex, config);
            // Example: an event at 2 * ticksPerBar whose pattern ends at 4 * ticksPerBar gives a
            // span starting at cell 2 and 4 cells wide; integer division drops partial bars.
            int pos = playEvent.ppq / config.ticksPerBar;
            int width = pattern.timeline.getEndTime() / config.ticksPerBar;
            // Blocks that would run past the last cell are left out of the drawing.
            if (pos + width <= drawData.size()) {
                String label = pattern.getTag();
                LabeledSpan span = new LabeledSpan(pos, width, pattern.getId(), label);
                drawData.items.add(span);
            }
        }
    }

    /**
     * Mode 1 shows song mode, mode 2 shows the tag of the pattern being played, and any other mode
     * clears the text.
     */
    private void updateModeInfo() {
        String info = "";
        if (playback.getMode() == 1) {
            info = "SONG MODE";
        } else if (playback.getMode() == 2) {
            // In mode 2, the first entry of pattern 302's timeline is read as the event that names
            // the playing pattern, so that entry must be a PlayEvent.
            PlayEvent event = (PlayEvent) sequencer.getPattern(302).timeline.getEntries().get(0);
            Track pattern = sequencer.getInstrument(event.instrumentId).getTrack(event.patternIndex);
            info = "PATTERN " + pattern.getTag();
        }

        if (null != modeInfo) {
            modeInfo.setText(info);
        }
    }

    private void updateLoopInfo() {
        TimeSignature config = sequencer.getTiming();

        if (playback.getMode() == 2) {
            drawData.highlightStart = playback.getLoopStart() / config.ticksPerBar;
            // Loop end is an exclusive tick, so subtracting one gives the last highlighted cell; a
            // loop from 0 to 4 bars highlights cells 0 to 3 and is shown as "LOOP: 1 - 4".
            drawData.highlightEnd = playback.getLoopEnd() / config.ticksPerBar - 1;
        } else {
            drawData.highlightStart = player.getLoopStart() / config.ticksPerBar;
            drawData.highlightEnd = player.getLoopEnd() / config.ticksPerBar - 1;
        }

        // Loop mode 5 turns the highlight off and shows "NO LOOP"; mode 4 adds "(auto)" to the
        // range.
        drawData.enabled = playback.getLoopMode() != 5;
        int loop = playback.getLoopMode();
        String info = drawData.enabled ? (loop == 4) ?
                String.format("LOOP: %d - %d (auto)", drawData.highlightStart + 1, drawData.highlightEnd + 1) :
                String.format("LOOP: %d - %d", drawData.highlightStart + 1, drawData.highlightEnd + 1) : "NO LOOP";

        if (null != loopInfo) {
            loopInfo.setText(info);
        }

        seqView.postInvalidateOnAnimation();
    }

    @Override
    public void onTap(float dx, float dy) {
        // dx and dy are fractional column and row positions from SeqTouchHandler; a tap outside
        // the grid clears the selection.
        if (0 <= dx && dx < drawData.cols && 0 <= dy && dy < drawData.rows) {
            // indexOf takes the row first, then the column.
            drawData.selected = drawData.indexOf((int) dy, (int) dx);
            // A tap inside a placed block selects the block's first cell.
            for (int i = 0; i < drawData.items.size(); i++) {
                LabeledSpan ls = drawData.items.get(i);
                if (drawData.covers(ls, drawData.selected)) {
                    drawData.selected = ls.start;
                    break;
                }
            }
        } else {
            drawData.selected = -1;
        }
        seqView.postInvalidateOnAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // seqView already exists here because onCreateView runs before onActivityCreated.
        sequencer = AppContext.getInstance().model;
        sequencer.addListener(this);
        sequencer.getHistory().addListener(this);
        seqView.setModel(sequencer);

        trackId = 201;
        patternId = 101;

        playback = AppContext.getInstance().transport;
        playback.addListener(this);

        track = sequencer.getPattern(301);
        track.addListener(this);
        // Sending event 1 to its own track makes onChanged do the first full refresh of blocks,
        // loop and mode labels.
        track.notifyListeners(1, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pat_1:
                placePattern(0);
                break;
            case R.id.pat_2:
                placePattern(1);
                break;
            case R.id.pat_3:
                placePattern(2);
                break;
            case R.id.pat_4:
                placePattern(3);
                break;
            case R.id.pat_5:
                placePattern(4);
                break;
            case R.id.pat_6:
                placePattern(5);
                break;
            case R.id.pat_7:
                placePattern(6);
                break;
            case R.id.pat_8:
                placePattern(7);
                break;
            case R.id.edit:
                editSelected();
                break;
            case R.id.duplicate:
                duplicateSelected();
                break;
            case R.id.delete:
                deleteSelected();
                break;
            case R.id.btnGetPro:
                openUpgradeActivity();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_patternseq_simple, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seq_patterns,
                container, false);

        actions = AppContext.getInstance().uiState;

        seqView = view.findViewById(R.id.viewSimpleSeq);
        overlay = view.findViewById(R.id.viewAnimOverlay);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 64 by 4 and landscape 32 by 8, both 256 cells; findBlock and
            // reloadItems compare cell indices directly with bar numbers, so each cell stands for
            // one bar.
            drawData = new SeqGrid(64, 4);
        } else {
            drawData = new SeqGrid(32, 8);
        }

        if (null != savedInstanceState) {
            // Restores the selection saved in onSaveInstanceState; without a saved state the grid
            // keeps its initial selection.
            drawData.selected = savedInstanceState.getInt("selectedIndex", -1);
        }

        seqView.setDrawData(drawData);

        int len = AppContext.getInstance().model.getTiming().ticksPerBar;
        // The overlay is given the length of one bar in ticks.
        overlay.setMeasurePpqLen(len);
        overlay.setViewSequencer(seqView);
        overlay.setDrawData(drawData);

        touchHandler = new SeqTouchHandler(getActivity());
        touchHandler.setView(seqView);
        touchHandler.setDrawData(drawData);
        touchHandler.setTapListener(this);

        loopInfo = view.findViewById(R.id.textLoopInfo);
        modeInfo = view.findViewById(R.id.textModeInfo);

        seqView.setOnTouchListener(touchHandler);

        player = AppContext.getInstance().player;
        player.addListener(this);

        noteQueue = AppContext.getInstance().noteQueue;
        noteQueue.addListener(this);

        bindPatternButtons(view);
        MenuUtils.updateBlackMask(view);
        MenuUtils.bindGetProButton(view, this);

        return view;
    }

    @Override
    public void onDestroyView() {
        sequencer.removeListener(this);
        sequencer.getHistory().removeListener(this);
        track.removeListener(this);
        playback.removeListener(this);
        player.removeListener(this);
        noteQueue.removeListener(this);
        // The song-position label lives in the activity's toolbar, so it is removed along with
        // this view.
        removeSongProgress();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This initial value is overwritten by every branch below.
        boolean handled = true;
        if (MenuUtils.handleUndoRedoItem(item, sequencer.getHistory())) {
            handled = true;
        } else if (MenuUtils.handleProjectModeItem(item, playback)) {
            handled = true;
        } else if (item.getItemId() == R.id.action_loop_settings) {
            String tag = getTag();
            TimeSignature config = sequencer.getTiming();
            // The dialog gets a 1-based first bar and a last bar, limited to 1 through the grid
            // size; loop ticks from 0 to 4 bars give 1 and 4, which onLoopChanged turns back into
            // ticks.
            LoopSettingsDialog dialog = LoopSettingsDialog.newInstance(tag,
                    playback.getLoopMode(), playback.getLoopStart() / config.ticksPerBar + 1,
                    playback.getLoopEnd() / config.ticksPerBar, 1, drawData.size());
            dialog.show(getFragmentManager(), "dialogLoopSettings");
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuUtils.updateUndoRedoItems(menu, sequencer.getHistory());
        MenuUtils.updateProjectModeIcon(menu, playback);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // drawData is only created in onCreateView, so it can still be null here.
        if (null != drawData) {
            outState.putInt("selectedIndex", drawData.selected);
        }
    }

    @Override
    public void onStop() {
        overlay.playOnce();
        super.onStop();
    }

    /**
     * Returns the block that starts exactly at startColumn; a cell inside a block returns null,
     * which is why onTap snaps the selection to block starts.
     */
    private LabeledSpan findBlock(int startColumn) {
        LabeledSpan span;
        for (int i = 0; i < drawData.items.size(); i++) {
            span = drawData.items.get(i);
            if (span.start == startColumn) {
                return span;
            }
        }
        return null;
    }

    @Override
    public void onChanged(Observable observable, int event_id, Object event_data) {
        if (observable == track) {
            // Events 101 and 103 carry the placed or removed PlayEvent, and the selection follows
            // that event's cell.
            if (event_id == 101 || event_id == 103) {
                TimeSignature time = sequencer.getTiming();
                reloadItems();
                PlayEvent event = (PlayEvent) event_data;
                drawData.selected = event.ppq / time.ticksPerBar;
            } else if (event_id == 1) {
                reloadItems();
                // The animation overlay runs only while the player is in mode 1 and the project is
                // in mode 1.
                overlay.setActive(player.getMode() == 1
                        && playback.getMode() == 1);
                updateLoopInfo();
                updateModeInfo();
            } else {
                reloadItems();
            }
            seqView.postInvalidateOnAnimation();
        } else if (player == observable) {
            // Player events are bit flags: bit 2 refreshes the menu and the overlay, and bit 8
            // refreshes the loop display; one event may carry both.
            if ((event_id & 2) != 0) {
                getActivity().invalidateOptionsMenu();
                overlay.setActive(player.getMode() == 1
                        && playback.getMode() == 1);
            }
            if ((event_id & 8) != 0) {
                updateLoopInfo();
            }
        } else if (sequencer.getHistory() == observable) {
            // The song's history changed: the undo and redo items are enabled anew.
            getActivity().invalidateOptionsMenu();
        } else if (noteQueue == observable) {
            if (event_id == 1) {
                // Event 1 carries the list of events just queued for playback.
                showPosition((List<EventBase>) event_data);
            }
        } else if (playback == observable) {
            if (event_id == 1) {
                getActivity().invalidateOptionsMenu();
                overlay.setActive(player.getMode() == 1
                        && playback.getMode() == 1);
                updateModeInfo();
            }
        }
    }

    /**
     * Removes the label that ensureSongProgress adds to the toolbar placeholder, if it is there.
     */
    protected void removeSongProgress() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        FrameLayout placeholder = toolbar.findViewById(R.id.placeholderToolbarContent);
        TextView txtSongProgress = placeholder.findViewById(R.id.songProgress);
        if (null != txtSongProgress) {
            placeholder.removeView(txtSongProgress);
        }
    }

    private void bindPatternButtons(View view) {
        // Each id must exist in the inflated layout, because findViewById's result is used without
        // a null check; the upgrade button is bound separately through MenuUtils.
        int[] buttons = new int[]{R.id.pat_1, R.id.pat_2, R.id.pat_3, R.id.pat_4,
                R.id.pat_5, R.id.pat_6, R.id.pat_7, R.id.pat_8,
                R.id.edit, R.id.duplicate, R.id.delete};

        for (int i : buttons) {
            View button = view.findViewById(i);
            button.setOnClickListener(this);
        }
    }

    /**
     * Events of other types than 32 are skipped before the PlayEvent cast. Only events whose
     * track equals trackId are collected.
     */
    private void collectItems(List<EventBase> list, int trackId, List<PlayEvent> out) {
        for (EventBase e : list) {
            if (e.eventType != 32) {
                continue;
            }
            Preconditions.check(e.eventType == 32);
            PlayEvent event = (PlayEvent) e;
            // The parameter trackId receives patternId from reloadItems, not the trackId field.
            if (event.track == trackId) {
                out.add(event);
            }
        }
    }

    /**
     * Shows the play position from the queued events as "bar.beat", both 1-based.
     */
    private void showPosition(List<EventBase> events) {
        EventBase event = NoteUtils.findReference(events);

        TimeSignature time = sequencer.getTiming();
        if (null != event && null != time && time.ticksPerBar > 0) {
            int songMeasure = 1 + event.ppq / time.ticksPerBar;
            // Example: with 1920 ticks per bar and 480 per beat, ppq 2500 gives bar 1 + 1 = 2 and
            // beat 1 + 580 / 480 = 2, shown as "2.2".
            int songBeat = 1 + event.ppq % time.ticksPerBar / time.ticksPerBeat;
            String label = String.format("%d.%d", songMeasure, songBeat);

            // Length of one beat in milliseconds at the current tempo.
            double measurePeriod = 60.0 / sequencer.getBpm() * 1000.0;
            // Multiplying the beat length by the time signature's numerator gives one bar; at 120
            // bpm with 4 beats, that is 500 ms * 4 = 2000 ms.
            overlay.setMeasurePeriodMilsec(measurePeriod * time.numerator);
            overlay.setCurrPpq(event.ppq);

            TextView txtSongProgress = ensureSongProgress();
            if (null != txtSongProgress) {
                txtSongProgress.setText(label);
            }
        }
    }

    /**
     * Looks up the label by id before creating it, so repeated calls reuse one label instead of
     * adding another.
     */
    protected TextView ensureSongProgress() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        FrameLayout placeholder = toolbar.findViewById(R.id.placeholderToolbarContent);
        TextView txtSongProgress = placeholder.findViewById(R.id.songProgress);
        if (null == txtSongProgress) {
            txtSongProgress = (TextView) getActivity().getLayoutInflater()
                    .inflate(R.layout.view_song_progress, null);
            txtSongProgress.setId(R.id.songProgress);
            txtSongProgress.setText("1.1");
            int leftMarginInDp = 24;
            // The 24 dp left margin is converted to pixels for the current screen density.
            int leftMarginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    leftMarginInDp, getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMarginInPixels;
            placeholder.addView(txtSongProgress, params);
        }
        return txtSongProgress;
    }

    /**
     * Inverse of the dialog's arguments. For example, start 1 and end 4 give loop start 0 and an
     * exclusive end of 4 * measureLength.
     */
    @Override
    public void onLoopChanged(int mode, int start, int end) {
        TimeSignature time = sequencer.getTiming();
        playback.setLoopMode(mode);
        playback.setLoopStart((start - 1) * time.ticksPerBar);
        playback.setLoopEnd(end * time.ticksPerBar);
        // Playback event 2 tells its listeners that the loop settings changed.
        playback.notifyListeners(2, null, null);
    }
}
