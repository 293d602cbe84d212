/*
 * A drum step-sequencer screen that draws a pattern as a grid of twelve channel rows against step
 * columns, with a channel list beside it. onCreate takes the audio engine and the shared channel
 * selection from the parent fragment. onCreateView builds the viewport, grid view, step tool,
 * gesture controller and channel list. onActivityCreated resolves the pattern label and the
 * instrument, then loads a pattern, which subscribes this fragment to the track and its history;
 * their notifications arrive in onChanged, which rebuilds or patches the cell model by mapping
 * each event's track to a row and its tick to the nearest step. Menus and the action mode pass
 * undo, redo, row copy, paste and delete, length and step-mode changes to the step tool or to
 * history-recorded actions, and onDestroyView and onDestroy detach the listeners added along the
 * way.
 */
package app.sequencer.drums;

import android.support.v7.view.ActionMode;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util.codec.TimeSignature;
import app.util.codec.Preconditions;
import app.core.AppContext;
import app.broadcast.Broadcaster;
import app.data.EventBase;
import app.data.NoteEvent;
import app.listeners.EventListener;
import app.observer.Observable;
import app.protocol.event.EventSamplerChanged;
import app.seq.dialogs.PatternLengthDialog;
import app.seq.dialogs.StepModeDialog;
import app.seq.events.ChannelMaskFilter;
import app.seq.events.EventRemovalRequest;
import app.seq.touch.PagedGestureController;
import app.sequence.PatternLabel;
import app.sequence.tool.DrumStepTool;
import app.sequencer.edit.ChangePatternLength;
import app.sequencer.edit.RestoreState;
import app.ui.rows.ChannelSource;
import app.ui.rows.DefaultNoteRowMapper;
import app.sequencer.mapping.MenuItemLookup;
import app.component.ui.NoteEditParams;
import app.timeline.model.OffsetItem;
import app.timeline.model.TrackModel;
import app.util.NoteUtils;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.PlaybackController;
import com.sellavo.seqvence.audioprocess.VoiceNames;
import com.sellavo.seqvence.editors.activities.ActivityBrowserSeqs;
import com.sellavo.seqvence.editors.activities.ActivityListSeqs;
import com.sellavo.seqvence.editors.activities.ActivityMain;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.channels.ChannelIdList;
import com.sellavo.seqvence.editors.channels.ChannelListView;
import com.sellavo.seqvence.editors.channels.ChannelSelectionHolder;
import com.sellavo.seqvence.editors.channels.ChannelSelectionSource;
import com.sellavo.seqvence.editors.channels.MultipleSelectionLogic;
import com.sellavo.seqvence.editors.view.EditorsFragment;
import com.sellavo.seqvence.editors.view.GridLevel;
import com.sellavo.seqvence.editors.view.SequencerPainter;
import com.sellavo.seqvence.editors.view.Viewport;

import java.util.ArrayList;
import java.util.List;

public class DrumsSequencerFragment
        extends SequencerFragment
        implements ChannelListView.ChannelListListener,
        PatternLengthDialog.PatternLengthListener,
        StepModeDialog.StepModeListener,
        View.OnClickListener {
    /**
     * Maps an event's track to a row index. addNoteEvents, removeNoteEvents, updateMarkedColumn
     * and the step tool all use this one instance, so they agree on row order.
     */
    private ChannelSource noteRowMapper = new DefaultNoteRowMapper();
    /**
     * Resolves an options menu item id to a pattern id, or -1 when the item is not a pattern
     * choice.
     */
    private MenuItemLookup menuIdMapper = new MenuItemLookup();
    /**
     * The pattern label resolved in onActivityCreated. Its index selects the voices read for
     * channel titles and the channel the event filter follows, and its bank reports channel state
     * changes.
     */
    PatternLabel sequenceSettings;
    private ChannelListView channelList;
    /**
     * Obtained from the parent fragment in onCreate, so the selected row is shared with other
     * listeners of the same holder.
     */
    private ChannelSelectionHolder channelSelector;
    /**
     * Step editing tool. It receives the grid, row mapper, cell model, track, history and selected
     * rows, and serves undo, redo, step mode and row copy, paste and delete.
     */
    private DrumStepTool drumsController;
    private AudioEngine audioEngine;
    private PlaybackController playbackController;
    /**
     * Created in onCreateView and returned by getEventFilter; refreshPattern points it at the
     * current label's index.
     */
    private ChannelMaskFilter eventFilter;

    public DrumsSequencerFragment() {
    }

    @Override
    public void onChannelClicked(int channel) {
        // After NoteUtils applies the click, the step tool's indices are synced with the list's
        // selected channels, the shared selection moves to the activated item, and that row is
        // highlighted. The selector then announces code 1, the same code onChanged handles for it.
        NoteUtils.applyChannelClick(channel, sequenceSettings.getIndex(), noteRowMapper, audioEngine);
        // Only an already open action mode is restarted, so its menu and count label follow the
        // new selection; a plain click never opens one on its own.
        if (actionMode != null) {
            // refresh the open action mode
            startActionMode();
        }
        drumsController.setIndices(channelList.getSelectedChannels());
        // repaint pattern to highlight different rows
        sequencerView.postInvalidateOnAnimation();
        channelSelector.resetSelection(channelList.getActivatedItemPosition());
        sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
        channelSelector.notifyListeners(1, null, this);
    }

    @Override
    public void onChannelLongClicked(int channel) {
        // Same sequence as a click, but it always starts the action mode first and does not go
        // through NoteUtils.applyChannelClick.
        startActionMode();
        drumsController.setIndices(channelList.getSelectedChannels());
        // repaint pattern to highlight different rows
        sequencerView.postInvalidateOnAnimation();
        channelSelector.resetSelection(channelList.getActivatedItemPosition());
        sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
        channelSelector.notifyListeners(1, null, this);
    }

    /**
     * Solo, volume, channel number and button callbacks from the channel list are accepted and
     * ignored on this screen.
     */
    @Override
    public void onChannelSolo(int channel) {
    }

    /**
     * The step grid offers no floating clipboard items; rows are copied in the action mode.
     */
    @Override
    public void onMenuAction(int actionId) {
    }

    @Override
    public void onVolumeChanged(int channel, int volume) {

    }

    @Override
    public void onChannelNumberClicked(int channel) {

    }

    @Override
    public void onButtonPressed(int channel, int button) {
    }

    public void onLoopChanged(int channel) {

    }

    @Override
    protected void onNotesSelected(List<EventBase> notes) {
        // Selected notes are shown by flashing their channel rows rather than by marking cells.
        updateMarkedColumn(notes);
    }

    private void updateMarkedColumn(List<EventBase> notes) {
        // Each event is checked; only events of type 1 are cast to NoteEvent, so the cast is never
        // tried on other types. Two qualifying notes on one row flash it twice.
        for (int i = 0; i < notes.size(); i++) {
            // Only note events with a status of exactly 144 flash their channel row; all other
            // events are skipped.
            if (notes.get(i).eventType == 1) {
                NoteEvent item = (NoteEvent) notes.get(i);
                if (item.status == 144) {
                    int cn = noteRowMapper.trackToRow(item.track);
                    channelList.flashChannel(cn);
                }
            }
        }
    }

    @Override
    protected EventListener getEventFilter() {
        // Returns null until onCreateView has created the filter.
        return eventFilter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. The label and the session must be resolved before loadPattern,
        // because loadPattern asks the session for the track and passes the label id to
        // NoteUtils.selectPattern, and refreshPattern reads the label index. loadPattern also uses
        // drumsController, which onCreateView creates.
        super.onActivityCreated(savedInstanceState);
        //  model references are initialized here
        project = AppContext.getInstance().model;
        projectSettings = AppContext.getInstance().transport;
        projectSettings.addListener(this);
        // create broadcaster
        new Broadcaster(AppContext.getInstance().database);
        // dialogFactory is set in onCreateView, which runs before onActivityCreated, so it is already
        // set here.
        NoteEditParams editParams = (NoteEditParams) dialogFactory.getParams(3);
        sequenceSettings = (PatternLabel) project.getChannel(editParams.labelId);
        // A label id that resolves to nothing stops here instead of failing later with a null
        // dereference.
        Preconditions.checkArgument(sequenceSettings != null);
        sequenceSettings.getBank().addListener(this);

        session = project.getInstrument(201);
        // Guards that the instrument lookup returned the instrument with the requested id.
        Preconditions.checkArgument(session.getId() == 201);

        loadPattern(editParams.patternId);
        // attach playback observers
        playbackController = AppContext.getInstance().playbackController;
        playbackController.addListener(this);
    }

    private void loadPattern(int patternId) {
        // Gets or creates the track using the project timing. It subscribes to the track and its
        // history and hands that history to the step tool, so undo and redo act on this pattern. A
        // caller that switches patterns must first detach from the old track, as
        // onOptionsItemSelected does.
        sequencerState = session.getOrCreateTrack(patternId, project.getTiming());
        Preconditions.checkArgument(sequencerState.getId() == patternId);
        sequencerState.addListener(this);
        sequencerState.getHistory().addListener(this);
        drumsController.setHistory(sequencerState.getHistory());
        // Sent after subscribing, so this fragment receives code 1 itself, and onChanged rebuilds
        // the whole grid with refreshPattern.
        sequencerState.notifyListeners(1, null, null);
        // update last selected Pattern Id field
        NoteUtils.selectPattern(project, sequenceSettings.getId(), session.getId(), sequencerState.getId());
        // Records the pattern as the last selected one, then notifies project listeners with code
        // 4.
        project.notifyListeners(4, null, null);
    }

    @Override
    public void onClick(View v) {
        // Opens the upgrade screen only when the host is ActivityMain; any other host ignores the
        // click.
        Activity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ((ActivityMain) activity).openUpgradeActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioEngine = AppContext.getInstance().soundGenerator;

        // The parent fragment must be both a ChannelSelectionSource and an EditorsFragment;
        // otherwise either cast throws ClassCastException.
        ChannelSelectionSource channelSelectionSource = (ChannelSelectionSource) getParentFragment();
        channelSelector = channelSelectionSource.getSelection();
        // fragment will set ViewSync holder instances
        EditorsFragment fragmentParent = (EditorsFragment) getParentFragment();
        viewSync = fragmentParent.getPaneState();

        // Subscribing in onCreate pairs with the detach in onDestroy, so selection changes are
        // still received while the view is destroyed and recreated.
        channelSelector.addListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_drumsseq_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seq_drums, container, false);

        boolean isPremium = AppContext.getInstance().store.isPremium();
        this.gridLevel = new GridLevel(AppContext.getInstance().model.getTiming(), 2);
        // With stepIndex 1, computeGridColumns below does not halve, giving 16 columns in portrait
        // and 32 in landscape.
        this.gridLevel.stepIndex = 1;

        geometry = new Viewport();
        geometry.setLevel(this.gridLevel);
        geometry.setLineWidth(getResources().getDimensionPixelSize(R.dimen.onedp));
        geometry.setRowHeight(getResources().getDimensionPixelSize(R.dimen.channel_height_big));
        geometry.setMargin(getResources().getDimensionPixelSize(R.dimen.margin_small));
        geometry.setPadding(getResources().getDimensionPixelSize(R.dimen.sequencer_margin_right),
                getResources().getDimensionPixelSize(R.dimen.sequencer_margin_bottom));

        sequencerView = view.findViewById(R.id.viewSequencer);
        sequencerView.setGeometryContext(geometry);
        sequencerView.setOnViewSizeChangeListener(this);
        sequencerView.setTag("nashView");
        sequencerView.setViewSync(viewSync);
        SequencerPainter painter = new SequencerPainter(getActivity(), isPremium);
        sequencerView.setViewPainter(painter);

        floatingMenu = view.findViewById(R.id.floatingMenuManager);
        if (floatingMenu != null) {
            floatingMenu.setListener(this);
        }

        playback = AppContext.getInstance().player;
        playback.addListener(this);

        noteQueue = AppContext.getInstance().noteQueue;
        noteQueue.addListener(this);

        dialogFactory = AppContext.getInstance().uiState;

        sequencerView.setCursorVisible(false);
        sequencerView.setLoopVisible(false);

        // Created with mask 0x01, then retargeted to the label index on each refreshPattern.
        eventFilter = new ChannelMaskFilter(0x01);

        drumsController = new DrumStepTool(isPremium);
        drumsController.setRowMapper(noteRowMapper);
        drumsController.setGrid(geometry);
        drumsController.setSequencer(sequencerView);

        // The gesture controller gets the undivided column count from computeGridColumns(1) and
        // becomes the step tool's session; refreshPattern later hands that session the cell model.
        PagedGestureController gestureController = PagedGestureController.create(
                getActivity(), sequencerView,
                geometry, drumsController, computeGridColumns(1));
        drumsController.setSession(gestureController);
        sequencerView.setStepToolState(drumsController.getState());

        channelList = new ChannelListView(getActivity());
        channelList.setId(R.id.scrollViewChannelsCompact);
        // Twelve channel rows match TrackModel(12) in refreshPattern and the twelve titles written
        // by loadSampleNames, so list rows and grid rows line up by index.
        channelList.initChannels(R.layout.view_drum_channels_12, 12, new ChannelIdList());
        channelList.setOverScrollMode( View.OVER_SCROLL_NEVER );
        // Several channels can be selected at once; getSelectedChannels passes them to the step
        // tool as its indices.
        channelList.setSelectionLogic(new MultipleSelectionLogic());
        channelList.setViewSync(viewSync);
        channelList.setListener(this);
        FrameLayout channelsView = view.findViewById(R.id.placeholderViewChannels);
        ViewGroup.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the list before any children the placeholder already has, so they are
        // drawn over it.
        channelsView.addView(channelList, 0, scrollViewParams);

        geometry.setDivisions(computeGridColumns(this.gridLevel.stepIndex));
        geometry.setOffsetY(getResources().getDimensionPixelSize(R.dimen.time_division_height));

        MenuUtils.updateBlackMask(view);
        MenuUtils.bindGetProButton(view, this);
        updateProgressActive();

        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the subscription made in onCreate, which outlives the view.
        Observable.detach(channelSelector, this);
        removeProgress();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the subscriptions from onCreateView, onActivityCreated and loadPattern. The
        // history and bank lookups are guarded because they dereference fields that stay null if
        // no pattern was loaded.
        Observable.detach(projectSettings, this);

        Observable.detach(sequencerState, this);
        if (this.sequencerState != null) {
            Observable.detach(sequencerState.getHistory(), this);
        }
        if (this.sequenceSettings != null) Observable.detach(this.sequenceSettings.getBank(), this);
        Observable.detach(playbackController, this);

        Observable.detach(playback, this);

        Observable.detach(noteQueue, this);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // do/while(false) is used as a block that break leaves at the first handler that matches.
        // Unknown ids fall through and return false.
        do {
            if (MenuUtils.handleUndoRedoItem(item, drumsController)) {
                // Undo or redo changes which items are enabled, so the menu is invalidated and
                // onPrepareOptionsMenu runs updateUndoRedoItems again.
                getActivity().invalidateOptionsMenu();
                handled = true;
            } else if (MenuUtils.handlePlayToggleItem(item, playback)
                    || MenuUtils.handleProjectModeItem(item, projectSettings)) {
                handled = true;
            }
            // structural operations
            if (handled) break;

            if (R.id.action_drum_seqs == item.getItemId()
                    || R.id.action_seq_collection == item.getItemId()) {
                // Both items start a pattern browsing activity, chosen by which item was tapped,
                // and pass the instrument and pattern ids as extras.
                Intent intent = new Intent(getActivity(), R.id.action_drum_seqs == item.getItemId()
                        ? ActivityBrowserSeqs.class : ActivityListSeqs.class);
                intent.putExtra("set_id", session.getId());
                intent.putExtra("pattern_id", sequencerState.getId());
                startActivity(intent);
                handled = true;
                break;
            }
            if (R.id.action_pattern_len == item.getItemId()) {
                TimeSignature timeSignature = project.getTiming();
                // The dialog receives the current length in whole bars by integer division. For
                // example, an end time of 5000 with ticksPerBar 1920 gives 2, so a partial bar is
                // dropped. The answer returns in onLengthChosen.
                PatternLengthDialog dialog = PatternLengthDialog
                        .newInstance("fragmentPatternDrums",
                                sequencerState.timeline.getEndTime() / timeSignature.ticksPerBar);
                dialog.show(getFragmentManager(), "dialogSequenceLength");
                handled = true;
                break;
            }
            if (R.id.action_step_mode == item.getItemId()) {
                // The dialog opens with the current mode preselected, and the answer returns in
                // onStepModeChosen.
                StepModeDialog dialog =
                        StepModeDialog.newInstance("fragmentPatternDrums", drumsController.getMode());
                dialog.show(getFragmentManager(), "dialogStepMode");
                handled = true;
                break;
            }
            if (R.id.action_pattern_clear == item.getItemId()) {
                // Clearing runs through the track's history rather than editing the timeline
                // directly.
                RestoreState action = new RestoreState(sequencerState, project, null);
                sequencerState.getHistory().executeAndRecord(action);
                handled = true;
                break;
            }
            if (-1 != menuIdMapper.lookup(item.getItemId())) {
                int patternId = menuIdMapper.lookup(item.getItemId());
                // Detach from the outgoing pattern and its buffer before loadPattern attaches
                // to the new one. Otherwise the old pattern would keep notifying, and onChanged
                // compares against the new sequencerState only.
                sequencerState.removeListener(this);
                sequencerState.getHistory().removeListener(this);
                // Writes the new id back to the edit params that onActivityCreated reads the
                // pattern id from.
                NoteEditParams editParams = (NoteEditParams) dialogFactory.getParams(3);
                editParams.patternId = patternId;
                loadPattern(patternId);
                handled = true;
                break;
            }
        } while (false);

        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuUtils.updateUndoRedoItems(menu, drumsController);
        MenuUtils.updatePlayToggleIcon(menu, playback);
        MenuUtils.updateProjectModeIcon(menu, projectSettings);

        MenuItem item = menu.findItem(R.id.action_pattern_selection);
        // The pattern title shows the track's tag and is skipped until a pattern is loaded.
        if (item != null && sequencerState != null) {
            item.setTitle(sequencerState.getTag());
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onChanged(Observable what, int arg1, Object arg2) {
        // Dispatches on the notifying source by identity, then on the code. For the track: 1
        // rebuilds the grid and the menu, 104 refills cells from the timeline, 2 and 3 add the
        // listed events, 5 removes them, and 4 adds the output list of an EventRemovalRequest. The
        // bank, playback controller, selector and transport each react to a single code.
        super.onChanged(what, arg1, arg2);
        if (what == sequencerState) {
            if (1 == arg1) {
                refreshPattern();
                getActivity().invalidateOptionsMenu();
            } else if (104 == arg1) {
                refreshNotes();
            } else if (3 == arg1 || 2 == arg1) {
                // Every listed element must be a NoteEvent of type 1, or the precondition in
                // addNoteEvents fails.
                addNoteEvents((List) arg2);
                sequencerView.postInvalidateOnAnimation();
            } else if (5 == arg1 ) {
                removeNoteEvents((List) arg2);
                sequencerView.postInvalidateOnAnimation();
            } else if (4 == arg1) {
             addNoteEvents(((EventRemovalRequest) arg2).output);
             sequencerView.postInvalidateOnAnimation();
            }
        } else if (what == sequenceSettings.getBank()) {
            if (arg1 == 7) {
                // Pushes the bank's per-channel states to the list on code 7.
                channelList.setChannelsMuteSoloState(sequenceSettings.getBank().getStates());
            }
        } else if (what == playbackController) {
            if (arg1 == 2) {
                EventSamplerChanged action = (EventSamplerChanged) arg2;
                applySequenceEvent(action);
            }
        } else if (channelSelector == what) {
            if (arg1 == 1) {
                // Mirrors a selection made elsewhere into the list and the highlighted grid row.
                channelList.setActivatedChannel(channelSelector.getSelectedIndex());
                sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
            }
        } else if (projectSettings == what) {
            if( arg1 == 1 )
                getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Writes one OffsetItem per cell: the row comes from the track, the column from the rounded
     * step, baseValue from the note, and offset is the signed distance from the step start. With
     * ticksPerColumn 24, ppq 37 gives step 2 and offset 37 − 48 = −11, and ppq 35 gives step 1 and
     * offset 11. Events that round to the same row and step share one item, and the last one wins.
     */
    private void addNoteEvents(List<EventBase> events) {
        for (EventBase item : events) {
            int cn = noteRowMapper.trackToRow(item.track);
            // Rounds the tick position to the nearest step. With ticksPerColumn 24, ppq 37 gives (37 +
            // 12) / 24 = 2, ppq 35 gives 1, and a tie such as ppq 12 rounds up to step 1.
            int stepIndex = (item.ppq + gridLevel.ticksPerColumn / 2) / gridLevel.ticksPerColumn;
            OffsetItem data = (OffsetItem) cellContainer.getItem(cn, stepIndex);
            if (data == null) {
                data = new OffsetItem();
                cellContainer.putItem(cn, stepIndex, data);
            }
            Preconditions.checkArgument(item.eventType == 1);
            data.baseValue = ((NoteEvent) item).note;
            data.offset = (item.ppq - stepIndex * gridLevel.ticksPerColumn);
            data.formatSignedText();
        }
    }

    private void removeNoteEvents(List<EventBase> events) {
        for (EventBase item : events) {
            int cn = noteRowMapper.trackToRow(item.track);
            // Uses the same rounding as addNoteEvents, so an event clears the cell it was placed
            // in, even if another event at that step wrote the item last.
            int stepIndex = (item.ppq + gridLevel.ticksPerColumn / 2) / gridLevel.ticksPerColumn;
            cellContainer.removeItem(cn, stepIndex);
        }
    }

    /**
     * whole pattern is inserted here
     */
    private void refreshPattern() {
        // A new model replaces the old one, so the view, step tool and gesture session are all
        // pointed at the new instance below. The column count is the timeline end time divided by
        // ticksPerColumn; for example, 1536 / 24 gives 64.
        cellContainer = new TrackModel(12);
        geometry.setRows(cellContainer.getGroupCount());
        geometry.setColumn(sequencerState.timeline.getEndTime() / gridLevel.ticksPerColumn);

        sequencerView.setCellContainer(cellContainer);

        drumsController.setModel(cellContainer);
        drumsController.setSong(sequencerState);
        drumsController.getSession().setModel(cellContainer);

        columns.clear();
        // columns is cleared first so entries from a previously loaded pattern do not remain.
        collectEventsForTrack(project, session.getId(), sequencerState.getId(), columns);

        eventFilter.setChannel(sequenceSettings.getIndex());

        addNoteEvents(sequencerState.timeline.getEntries());
        loadSampleNames();
        sequencerView.postInvalidateOnAnimation();
    }

    private void refreshNotes() {
        // Keeps the model instance and the row and column counts set by refreshPattern; only the
        // items are rebuilt.
        cellContainer.clearItems();
        addNoteEvents(sequencerState.timeline.getEntries());
        sequencerView.postInvalidateOnAnimation();
    }

    private void loadSampleNames() {
        // read voice name, load it immediately
        VoiceNames voiceNames = new VoiceNames();
        // Titles each of the twelve channels with its voice file name minus the extension. An
        // empty name array leaves the titles unchanged, and a non-empty array shorter than twelve
        // fails the precondition.
        NativeApi.readVoicesName(sequenceSettings.getIndex(), voiceNames);
        if (voiceNames.names.length > 0) {
            Preconditions.checkArgument(12 <= voiceNames.names.length);
            for (int i = 0; i < 12; i++) {
                String shortName = FileUtils.stripExtension(voiceNames.names[i]);
                channelList.setChannelTitle(i, shortName);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_fragment_drumsseq_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Shows only copy, paste and delete with a count label. With nothing selected, the mode is
        // finished, which ends in onDestroyActionMode.
        int numSelected = channelList.getNumSelected();
        if (numSelected > 0) {
            List<Integer> visibleItems = new ArrayList<>();
            visibleItems.add(R.id.action_copy);
            visibleItems.add(R.id.action_paste);
            visibleItems.add(R.id.action_delete);
            MenuUtils.showOnlyMenuItems(menu, visibleItems);
            MenuUtils.setCountLabel(mode, numSelected);
        } else {
            mode.finish();
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Each action ends the mode after it runs, so the selection is then cleared in
        // onDestroyActionMode. Other ids leave the mode open but are still reported as handled.
        switch (menuItem.getItemId()) {
            case R.id.action_copy:
                drumsController.copyRows();
                finishActionMode();
                break;
            case R.id.action_paste:
                drumsController.pasteRows();
                finishActionMode();
                break;
            case R.id.action_delete:
                drumsController.removeRows();
                finishActionMode();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // List selection and step tool indices are cleared together so they stay in agreement.
        channelList.deselectAll();
        drumsController.setIndices(null);
        // repaint pattern to highlight different rows
        sequencerView.postInvalidateOnAnimation();
        clearActionMode();
    }

    private void applySequenceEvent(EventSamplerChanged action) {
        // check if changed channel displayed in panel
        if (action.moduleId != sequenceSettings.getIndex()) return;
        // reload all names unless only some voices changed
        if (action.useVoiceSubset != 1) {
            loadSampleNames();
            return;
        }
        // read voice name, load it immediately
        VoiceNames voiceNames = new VoiceNames();
        NativeApi.readVoicesName(sequenceSettings.getIndex(), voiceNames);
        if (voiceNames.names.length > 0) {
            for (int i = 0; i < action.voiceIndexes.length; i++) {
                int voiceIndex = action.voiceIndexes[i];
                if ((voiceIndex >= 0 && voiceIndex < 12))
                    channelList.setChannelTitle(voiceIndex,
                            FileUtils.stripExtension(voiceNames.names[voiceIndex]));
            }
        }
    }

    @Override
    public void onLengthChosen(int length) {
        // The chosen length is applied as a ChangePatternLength executed through the track's
        // history.
        ChangePatternLength action = new ChangePatternLength(sequencerState, project, length, getActivity());
        sequencerState.getHistory().executeAndRecord(action);
    }

    @Override
    public void onStepModeChosen(int selected) {
        // The view draws the step tool state it was given in onCreateView, so a repaint follows
        // the mode change.
        drumsController.setMode(selected);
        sequencerView.postInvalidateOnAnimation();
    }

    private int computeGridColumns(int stepIndex) {
        // Needs the fragment attached, since it reads the configuration through getActivity.
        // Portrait gives 16 columns and any other orientation gives 32; stepIndex 0 halves these
        // to 8 or 16.
        Context context = getActivity();
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return 16 / (stepIndex == 0 ? 2 : 1);
        else
            return 32 / (stepIndex == 0 ? 2 : 1);
    }
}
