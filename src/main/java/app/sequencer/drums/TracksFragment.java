/*
 * Shows the song's note events as cells of a TrackModel grid and keeps that grid in step with the
 * model, the player and the channel list. Each cell sits at the row the row mapper gives for the
 * event's track and at the column ppq divided by ticksPerColumn. onCreateView builds the viewport,
 * the SelectTool editor, the gesture controller and the channel list. onActivityCreated then takes
 * the song from AppContext, registers this fragment on its history and on the gathered
 * observables, and posts change 107 so onChanged rebuilds the grid. From then on onChanged turns
 * notifications from the player, the channel selection, the note queue, the song and pattern 301
 * into partial grid updates and redraws, while menu and action-mode callbacks pass edits to the
 * SelectTool.
 */
package app.sequencer.drums;

import android.support.v7.view.ActionMode;
import app.util.codec.Preconditions;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.util.NoteUtils;
import app.ui.rows.ChannelSource;
import app.ui.rows.TrackRowMapper;
import app.component.ui.DialogFactory;
import app.component.ui.NoteEditParams;
import app.component.ui.ChannelSubset;

import app.core.AppContext;
import app.data.EventBase;
import app.data.PlayEvent;
import app.observer.Listener;
import app.observer.Observable;
import app.seq.dialogs.ChannelTypeDialog;
import app.seq.dialogs.TempoDialog;
import app.seq.events.EventRemovalRequest;
import app.seq.touch.SequenceGestureController;
import app.sequence.IdRanges;
import app.sequence.Label;
import app.sequence.Params;
import app.sequence.Sequencer;
import app.sequence.Track;
import app.sequence.TrackList;
import app.sequence.tool.EditTool;
import app.sequence.tool.SelectTool;
import app.timeline.model.StringItem;
import app.timeline.model.TrackItem;
import app.timeline.model.TrackModel;
import app.ui.NoteQueue;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityBrowserInstrument;
import com.sellavo.seqvence.editors.channels.Channel;
import com.sellavo.seqvence.editors.channels.ChannelIdListAlt;
import com.sellavo.seqvence.editors.channels.ChannelListView;
import com.sellavo.seqvence.editors.channels.ChannelSelectionHolder;
import com.sellavo.seqvence.editors.channels.ChannelSelectionSource;
import com.sellavo.seqvence.editors.channels.SingleSelectionLogic;
import com.sellavo.seqvence.editors.view.EditorsFragment;
import com.sellavo.seqvence.editors.view.GridLevel;
import com.sellavo.seqvence.editors.view.ClipPainter;
import com.sellavo.seqvence.editors.view.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Observes model and player changes, and also listens to the SelectTool's begin and end events, to
 * channel row clicks and buttons, and to the channel type dialog.
 */
public class TracksFragment extends BaseSequencerFragment implements Listener,
        EditTool.Listener, ChannelListView.ChannelListListener, ChannelTypeDialog.ChannelTypeListener {

    private List<Integer> editMenuItems = new ArrayList<>(20);

    /**
     * Converts ticks to columns throughout: every ppq, loop bound, cursor position and track end
     * time is divided by its ticksPerColumn.
     */
    private GridLevel gridMetrics;

    /**
     * Selection and edit tool over the cell grid. It is created in onCreateView, given the history
     * in onActivityCreated and the model in refreshGrid, and receives the undo, redo, clip and
     * loop commands.
     */
    private SelectTool trackEditor;

    /**
     * Taken from the parent fragment in onCreate. Its selected index is a row, which rowMapper
     * turns into a track id.
     */
    private ChannelSelectionHolder channelSelector;
    private DialogFactory dialogFactory;
    /**
     * Maps grid rows to track ids and back. Every cell placement and every channel row lookup goes
     * through it.
     */
    private ChannelSource rowMapper;

    /**
     * song is the model's Sequencer from AppContext, while transport is the player, a different
     * Sequencer class whose loop bounds and position drive the loop display and the cursor.
     */
    private Sequencer song;
    private app.sequencer.Sequencer transport;
    /**
     * Sends change 1 with a list of events as info, and the first note among them sets the marked
     * column.
     */
    private NoteQueue noteQueue;

    private ChannelListView channelList;


    /**
     * Created here so it already exists when onCreateView passes it to the editor.
     */
    public TracksFragment() {
        rowMapper = new TrackRowMapper();
    }

    /**
     * Gathers the song, pattern 301, every channel label whose id is not 99 and every instrument
     * list whose id is not 200. onActivityCreated and onDestroy both call it, so each gets
     * whatever channels and instruments the song holds at that moment.
     */
    private void collectObservers(List<Observable> observerList) {
        observerList.add(song);
        observerList.add(song.getPattern(301));

        SparseArray<Label> labels = song.getChannels();

        for (int i = 0; i < labels.size(); i++) {
            Label label = labels.valueAt(i);
            if (label.getId() != 99) {
                observerList.add(label);
            }
        }


        SparseArray<TrackList> lists = song.getInstruments();
        for (int i = 0; i < lists.size(); i++) {
            TrackList list = lists.valueAt(i);
            if (list.getId() != 200) {
                observerList.add(list);
            }

        }
    }

    /**
     * The marked column is the first note's ppq divided by ticksPerColumn, truncated. With ticksPerColumn
     * 120, ppq 480 and 599 both give column 4. Nothing changes when there is no first note.
     */
    private void updateMarkedColumn(List<EventBase> events) {
        EventBase event = NoteUtils.findReference(events);
        if (event != null) {
            int position = event.ppq / gridMetrics.ticksPerColumn;
            sequencerView.setMarkedColumn(position);
        }
    }

    /**
     * Handles change 2 of pattern 301. Each event gets a cell at its track's row and at column ppq
     * / ticksPerColumn, and the check expects that cell to be empty beforehand. Every event must
     * have type 32, because it is cast to PlayEvent without the skip that placeNotes uses.
     */
    private void applyNoteEvents(List<EventBase> events) {
        List<TrackItem> list = new ArrayList<>();

        for (EventBase e : events) {
            int channel = rowMapper.trackToRow(e.track);
            int rank = e.ppq / gridMetrics.ticksPerColumn;
            StringItem it = (StringItem) cellContainer.getItem(channel, rank);
            Preconditions.check(it == null);

            if (it == null) {
                it = new StringItem();
                cellContainer.putItem(channel, rank, it);
            }


            Preconditions.check(e.eventType == 32);

            fillItem(it, (PlayEvent) e);
            list.add(it);
        }

        // The selection is replaced only once all cells exist, so the editor receives every
        // inserted item in one list.
        trackEditor.applySelection(list);

    }

    /**
     * Runs for change 1 from an instrument observable. It scans every event of pattern 301 and
     * keeps type-32 events whose instrumentId equals the first argument and whose patternIndex
     * equals the second. placeNotes then refills only those cells. Example: arguments 205 and 3
     * repaint only notes with instrumentId 205 and patternIndex 3.
     */
    private void collectNotesAt(int patternId, int kind) {
        List<EventBase> result = new ArrayList<>();

        List<EventBase> all = song.getPattern(301).timeline.getEntries();

        for (EventBase e : all) {

            if (e.eventType != 32) {
                continue;
            }

            PlayEvent pe = (PlayEvent) e;

            if (patternId == pe.instrumentId && kind == pe.patternIndex) {
                result.add(pe);
            }
        }

        placeNotes(result);
    }

    private List<Integer> getSelectedTrackIds() {
        ArrayList<Integer> menuIds = new ArrayList<>();
        int position = channelList.getSelectedItemPosition();
        int trackId = rowMapper.rowToTrack(position);
        song.getChannel(trackId);


        return menuIds;
    }

    /**
     * Replaces the cell grid with a new TrackModel built with 8, sizes the viewport to its group
     * count in rows and 512 columns, and points the view, the editor and the editor's session at
     * the new model. It then places every event of pattern 301. It runs on song change 107, which
     * onActivityCreated posts after registering.
     */
    private void refreshGrid() {
        cellContainer = new TrackModel(8);
        geometry.setRows(cellContainer.getGroupCount());
        geometry.setColumn(512);

        sequencerView.setCellContainer(cellContainer);

        trackEditor.setModel(cellContainer);
        trackEditor.getSession().setModel(cellContainer);
        trackEditor.setSequence(song);
        trackEditor.setSong(song.getPattern(301));

        List<EventBase> all = song.getPattern(301).timeline.getEntries();
        placeNotes(all);


        // Schedules one redraw on the next animation frame after all cells are placed.
        sequencerView.postInvalidateOnAnimation();
    }

    /**
     * Inserts a clip on the instrument of the editor's current row.
     */
    private void insertNewNote() {
        int instrumentId = trackEditor.getRowInstrumentId();
        trackEditor.insertClip(instrumentId);
    }

    /**
     * Needs exactly one selected clip. Its instrumentId picks the dialog through mapTypeToFlag:
     * flag 1 fills NoteEditParams of view 3, flag 16 fills ChannelSubset of view 4, and other
     * valid flags fill nothing. Example: instrumentId 202 gives 16, so view 4 gets the clip's
     * instrumentId, patternIndex and track.
     */
    private void editSelectedNote() {

        List<Params> params = new ArrayList<>();
        trackEditor.collectClips(params);

        Preconditions.check(params.size() == 1);

        Params p = params.get(0);
        int mode = mapTypeToFlag(p.instrumentId);


        if (mode == 1) {
            dialogFactory.setCurrentView(3);
            NoteEditParams npe = (NoteEditParams) dialogFactory.getParams(3);
            npe.instrumentId = p.instrumentId;
            npe.patternId = p.patternIndex;
            npe.labelId = p.track;
        } else if (mode == 16) {
            dialogFactory.setCurrentView(4);
            ChannelSubset ve = (ChannelSubset) dialogFactory.getParams(4);
            ve.instrumentId = p.instrumentId;
            ve.patternId = p.patternIndex;
            ve.channel = p.track;
        }

        // Listeners are told only after the params are filled, so they read the new values.
        dialogFactory.notifyListeners(1, null, null);
    }

    private void showTempoDialog() {
        new TempoDialog().show(getFragmentManager(), "dialogTempo");
    }

    /**
     * For each row of the channel list, this clears state bits 0xf0 and then sets 0x10 when the
     * song has a channel for that row's track. Example: state 0x35 becomes 0x05, and then 0x15 if
     * the channel exists.
     */
    private void syncChannelStates() {
        int count = channelList.getNumChannels();

        for (int i = 0; i < count; i++) {
            int trackId = rowMapper.rowToTrack(i);
            Label channel = song.getChannel(trackId);
            Channel channelView = channelList.getChannel(i);

            int button = channelView.getState() & ~0xf0;

            if (channel != null) {
                button |= 0x10;
            }

            channelView.setState(button);
        }
    }

    /**
     * Events falling into the same tile of the same channel share one item, and the last of them
     * fills it. Example: with ticksPerColumn 120, ppq 130 and 200 both map to column 1. Events of
     * other types than 32 are skipped before the cast to PlayEvent.
     */
    private void placeNotes(List<EventBase> events) {

        for (EventBase e : events) {
            if (e.eventType != 32) {
                continue;
            }

            int channel = rowMapper.trackToRow(e.track);
            int rank = e.ppq / gridMetrics.ticksPerColumn;
            StringItem it = (StringItem) cellContainer.getItem(channel, rank);

            if (it == null) {
                it = new StringItem();
                cellContainer.putItem(channel, rank, it);
            }


            // This always holds here, since events of other types were skipped at the top of the
            // loop.
            Preconditions.check(e.eventType == 32);

            fillItem(it, (PlayEvent) e);
        }
    }

    /**
     * Maps ids 201 to 206 to the single-bit flags 1, 16, 4, 8, 2 and 32. Any other id fails the
     * check and, if execution continues past it, returns -1.
     */
    private int mapTypeToFlag(int type) {
        int flags = -1;
        switch (type) {
            case 201:
                flags = 1;
                break;
            case 202:
                flags = 16;
                break;
            case 203:
                flags = 4;
                break;
            case 204:
                flags = 8;
                break;
            case 205:
                flags = 2;
                break;
            case 206:
                flags = 32;
                break;
            default:
                Preconditions.check(false);
                break;

        }

        return flags;
    }


    /**
     * Result of the channel type dialog for the selected row, which must exist. Type 0 initialises
     * the row's track with 12 and resets it, then posts song change 2 so syncChannelStates
     * refreshes the row states. Type 1 attaches the track to the song, and any other type does
     * nothing.
     */
    @Override
    public void onTypeSelected(int type) {
        int channelIndex = channelSelector.getSelectedIndex();
        Preconditions.check(channelIndex > -1);

        if (type == 0) {
            int instrumentId = rowMapper.rowToTrack(channelIndex);
            NoteUtils.initTrack(instrumentId, 12);
            NoteUtils.resetTrack(instrumentId);

            song.notifyListeners(2, instrumentId, null);
        } else if (type == 1) {
            int instrumentId = rowMapper.rowToTrack(channelIndex);
            NoteUtils.attachTrack(song, instrumentId);
        }
    }


    /**
     * Runs after onCreateView, so trackEditor already exists when it is given the history.
     * Registration comes before change 107 is posted, which lets this fragment's own onChanged
     * rebuild the grid and the channel states.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        song = AppContext.getInstance().model;
        song.getHistory().addListener(this);
        trackEditor.setHistory(song.getHistory());

        List<Observable> list = new ArrayList<Observable>();
        collectObservers(list);

        for (Observable object : list) {
            object.addListener(this);
        }

        song.notifyListeners(107, null, null);
    }

	/**
	 * The parent fragment must be an EditorsFragment that also implements ChannelSelectionSource,
	 * otherwise a cast fails. viewSync is set here, before onCreateView hands it to the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        channelSelector = ((ChannelSelectionSource)getParentFragment()).getSelection();
        viewSync = ((EditorsFragment)getParentFragment()).getPaneState();
		channelSelector.addListener(this);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_tracks_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tracks, container, false);

		// gridMetrics must exist before setGridLevel and before any note is placed, since its
		// ticksPerColumn divides every ppq and length.
		gridMetrics = new GridLevel(AppContext.getInstance().model.getTiming(), 1);

		// view
        geometry = new Viewport();
        // The one-dp dimension, in pixels, becomes the grid line width.
        float scale = getResources().getDimensionPixelSize(R.dimen.onedp);
		geometry.setLineWidth(scale);
		geometry.setRowHeight(getResources().getDimensionPixelSize(R.dimen.channel_height_big));
        geometry.setMargin(getResources().getDimensionPixelSize(R.dimen.margin_small));
        geometry.setPadding(
                getResources().getDimensionPixelSize(R.dimen.sequencer_margin_right),
                getResources().getDimensionPixelSize(R.dimen.sequencer_margin_bottom)
        );

        // The grid level is attached to the viewport here, and the saved-state branch below
        // adjusts stepIndex through getLevel().
        geometry.setLevel(gridMetrics);

        sequencerView = view.findViewById(R.id.viewSequencer);
		sequencerView.setGeometryContext(geometry);
		sequencerView.setOnViewSizeChangeListener(this);
		sequencerView.setTag("nashView");
		sequencerView.setViewSync(viewSync);


        ClipPainter painter = new ClipPainter(getActivity());

        sequencerView.setViewPainter(painter);

        // The listener is set only when the layout holds the floating menu.
        floatingMenu = view.findViewById(R.id.floatingMenuManager);
        if (floatingMenu != null) {
            floatingMenu.setListener(this);
        }

		// The app-wide UI state, used by editSelectedNote to open and fill edit dialogs.
		dialogFactory = AppContext.getInstance().uiState;

		sequencerView.setCursorVisible(true);
		sequencerView.setLoopVisible(true);

		// Both listeners are added here and removed in onDestroy.
		transport = AppContext.getInstance().player;
		transport.addListener(this);
		noteQueue = AppContext.getInstance().noteQueue;
		noteQueue.addListener(this);


        // editor

        trackEditor = new SelectTool();
        // The editor gets the player, row mapper, viewport and view before the gesture controller
        // is built around it.
        trackEditor.setPlayer(transport);
        trackEditor.setRowMapper(rowMapper);
        trackEditor.setGrid(geometry);
        trackEditor.setSequencer(sequencerView);
        trackEditor.setListener(this);
        sequencerView.setDragState(trackEditor.getDragState());

        // Adds bit 8 to the drag modifiers and keeps the bits already set.
        int flags = trackEditor.getDragState().getModifiers();
        flags |= 8;
        trackEditor.getDragState().setModifiers(flags);

        SequenceGestureController touch = SequenceGestureController.create(
                getActivity(),
                sequencerView,
                geometry,
                trackEditor
        );

        // onPrepareActionMode later reads the touch info and the visible selection rectangle from
        // this session.
        trackEditor.setSession(touch);

        // channels view
        channelList = new ChannelListView(getActivity());
        channelList.setId(R.id.scrollViewChannelsCompact);
        // The list gets 8 channel rows, the same 8 that refreshGrid passes to TrackModel.
        channelList.initChannels(R.layout.view_track_channels, 8, new ChannelIdListAlt());
        channelList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        channelList.setSelectionLogic(new SingleSelectionLogic());
        channelList.setViewSync(viewSync);

        channelList.setListener(this);

        FrameLayout placeholder = view.findViewById(R.id.placeholderViewChannels);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        // Index 0 makes the list the first child of the placeholder, so it is drawn beneath any
        // later children.
        placeholder.addView(channelList, 0, params);

        // geometry
        if (savedInstanceState != null) {
            // Restores zoom, grid step and scroll from the keys cellWidth, resolutionLevel,
            // scrollX and scrollY.
            geometry.setScale(savedInstanceState.getFloat("cellWidth"));
            geometry.getLevel().stepIndex = savedInstanceState.getInt("resolutionLevel");
            geometry.setScrollX(savedInstanceState.getFloat("scrollX"));
            geometry.setScrollY(savedInstanceState.getFloat("scrollY"));
        } else {
            // 90 visible columns, which EditTool.onZoom puts in grid level 3 as below.
            geometry.setDivisions(90);
            geometry.getLevel().stepIndex = 3;
        }

        geometry.setOffsetY(getResources().getDimensionPixelSize(R.dimen.time_division_height));

        // Only the first three rows get titles here.
        channelList.setChannelTitle(0, "Drums");
        channelList.setChannelTitle(1, "Synth1");
        channelList.setChannelTitle(2, "Synth2");


		return view;
	}

	@Override
	public void onDestroy() {
		// Removes this fragment from the same kinds of sources it registered on: the observables,
		// gathered again now, plus the history, player, selection and note queue.
		super.onDestroy();

		List<Observable> list = new ArrayList<Observable>();
		collectObservers(list);

		for (Observable object : list) {
			object.removeListener(this);
		}

        song.getHistory().removeListener(this);

		transport.removeListener(this);
		channelSelector.removeListener(this);
		noteQueue.removeListener(this);
	}


    /**
     * Branches are tried in order, so transport, channelSelector, noteQueue and song are matched
     * by identity before any id range test. An observable that matches an earlier branch never
     * reaches the id checks.
     */
    @Override
    public void onChanged(Observable observable, int change, Object info) {

        // The base class sees every notification before the branches below.
        super.onChanged(observable, change, info);

        if (transport == observable) {

            // Change bits 2 and 4 are tested separately, so one notification can update both the
            // loop state and the cursor column. Loop bounds are converted to columns by ticksPerColumn.
            if ((change & 2) != 0) {

                // Rebuilds the options menu, and the action menu if one is open, so play and loop
                // items follow the player.
                getActivity().invalidateOptionsMenu();


                if (actionMode != null) {
                    actionMode.invalidate();
                }

                sequencerView.updateState(
                        transport.isLooping(),
                        transport.getLoopStart() / gridMetrics.ticksPerColumn,
                        transport.getLoopEnd() / gridMetrics.ticksPerColumn
                );
            }

            if ((change & 4) != 0) {
                int cursor = transport.getPosition() / gridMetrics.ticksPerColumn;
                sequencerView.applyMarkedColumn(cursor);
            }
        } else if (channelSelector == observable) {

            // Change 1 means a new selected row, and both the list's activated row and the
            // highlighted grid row follow it.
            if (change == 1) {
                channelList.setActivatedChannel(channelSelector.getSelectedIndex());
                sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
            }

        } else if (noteQueue == observable) {
            if (change == 1) {
                // Here info must be a list of events.
                updateMarkedColumn((List<EventBase>) info);

            }

        } else if (song == observable) {
            // Song change 3 only refreshes the menu, 107 rebuilds the grid and the channel states,
            // and 2 refreshes channel states only. Other song changes are ignored.
            switch (change) {
                case 3:
                    getActivity().invalidateOptionsMenu();
                    break;
                case 107:

                    refreshGrid();
                    syncChannelStates();
                    break;
                case 2:
                    syncChannelStates();
                    break;
            }


        } else if (IdRanges.isChannelId(observable.getId())) {
            // Changes on a channel label only need a redraw.
            sequencerView.postInvalidateOnAnimation();

        } else if (301 == observable.getId()) {

            // The observable must be the song's own pattern 301. Change 2 adds and selects cells,
            // 3 refills cells, 4 moves cells by an EventRemovalRequest, 5 removes cells and 7
            // shows a message. Any other change fails the check, and every case ends in a redraw.
            Preconditions.check(observable == song.getPattern(301));
            switch (change) {
                case 2:
                    @SuppressWarnings("unchecked")
                    List<EventBase> events = (List<EventBase>) info;
                    applyNoteEvents(events);
                    break;

                case 3:
                    placeNotes((List<EventBase>) info);
                    break;

                case 4:
                    MenuUtils.moveItems(
                            (EventRemovalRequest) info,
                            rowMapper,
                            cellContainer,
                            gridMetrics.ticksPerColumn);
                    break;

                case 5:
                    MenuUtils.removeItems(
                            (List<EventBase>) info,
                            rowMapper,
                            cellContainer,
                            gridMetrics.ticksPerColumn);
                    break;

                case 7:
                    // message to user
                    Toast.makeText(getActivity(), R.string.msg_cannot_paste, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Preconditions.check(false);

            }

            sequencerView.postInvalidateOnAnimation();


        } else if (IdRanges.isInstrumentId(observable.getId())) {
            if (change == 1) {
                // info must be a non-null Integer, because unboxing null throws a
                // NullPointerException.
                int instrumentIndex = (int) info;
                collectNotesAt(observable.getId(), instrumentIndex);
            }

            sequencerView.postInvalidateOnAnimation();

        }

    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // The handlers are tried in order through short-circuit ||, so once one handles the item
        // the later ones are skipped. The method returns true for every item, handled or not.
        boolean handled = MenuUtils.handleUndoRedoItem(item, trackEditor);
        if (handled) {
            getActivity().invalidateOptionsMenu();
        }

        handled = handled || MenuUtils.handlePlayToggleItem(item, transport);
        handled = handled || MenuUtils.handleExportItem(item, getActivity());

        if (!handled) {
            int id = item.getItemId();
            switch (id) {
                case R.id.action_loop_mode_toggle:
                    trackEditor.toggleLoopMode();
                    getActivity().invalidateOptionsMenu();
                    break;
                case R.id.action_tempo:
                    showTempoDialog();
                    break;

            }
        }

		return true;
	}

    @Override
	public void onPrepareOptionsMenu(Menu menu) {
        MenuUtils.updatePlayToggleIcon(menu, transport);
        MenuUtils.updateUndoRedoItems(menu, trackEditor);

        // The tempo is truncated for the title. Example: 120.7 shows as "120bpm".
        int bpm = (int) song.getBpm();
        menu.findItem(R.id.action_tempo).setTitle(bpm + "bpm");

        menu.findItem(R.id.action_loop_mode_toggle).setChecked(transport.isLooping());

	}



    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        // The menu content depends on how many channel rows are selected (0 or 1) and on whether
        // the session has a visible selection rectangle. One row without a rectangle uses the
        // channel items. No row with a rectangle uses the editor's menu and floating items.
        // Neither finishes the mode, and one row with a rectangle leaves the menu as it is.
        Rect bounds = trackEditor.getSession().getTouchInfo().getVisibleRect();
        List<Integer> selection = null;
        List<Integer> floatingMenuItems = null;

        int initialChecked = channelList.getNumSelected();
        Preconditions.check(initialChecked <= 1);

        if (initialChecked == 1 && bounds == null) {
            selection = getSelectedTrackIds();
        } else if (initialChecked == 0 && bounds != null) {
            selection = trackEditor.getMenuItems();
            floatingMenuItems = trackEditor.getContextMenuItems();
        } else if (initialChecked == 0 && bounds == null) {
            actionMode.finish();
            floatingMenu.hide();
        }


        if (selection != null) {
            MenuUtils.showOnlyMenuItems(menu, selection);
            // The count label shows the number of notes selected in the touch info.
            int countSelected = trackEditor.getSession().getTouchInfo().getSelectedNotes().size();
            MenuUtils.setCountLabel(actionMode, countSelected);
            MenuUtils.updatePlayToggleIcon(menu, transport);
            MenuUtils.updateUndoRedoItems(menu, trackEditor);
        }

        if (floatingMenuItems != null && floatingMenuItems.size() > 0) {
            floatingMenu.show(floatingMenuItems, bounds, sequencerView, geometry);
        }

        return true;
    }

    @Override
    public void onMenuAction(int actionId) {

        // Paste moves the selection, copy publishes it, and cut publishes, removes and ends the
        // action mode. The floating menu is hidden after any action, including unknown ids.
        switch (actionId) {
            case R.id.action_paste:
                trackEditor.moveToTrack();
                break;
            case R.id.action_copy:
                trackEditor.publishSelection();
                break;
            case R.id.action_cut:
                trackEditor.publishSelection();
                trackEditor.removeSelectedClips();
                finishActionMode();
                break;
            default:
        }


        floatingMenu.hide();
    }

    @Override
    public void onButtonPressed(int channelIndex, int button) {

        // Button 4 opens the type dialog, whose answer returns through onTypeSelected for the
        // selected row. Button 2 opens the instrument browser only for a channel of type 2 and
        // passes its track id.
        if (button == 4) {

            ChannelTypeDialog dialog = ChannelTypeDialog.newInstance("fragmentTracks");
            dialog.show(getFragmentManager(), "dialogChannelType");

        } else if (button == 2) {

            int channel = channelSelector.getSelectedIndex();
            int trackId = rowMapper.rowToTrack(channel);

            Label label = song.getChannel(trackId);

            if (label != null && label.getType() == 2) {

                Intent intent = new Intent(getActivity(), ActivityBrowserInstrument.class);
                intent.putExtra("track_id", trackId);
                intent.putExtra("finishOnChoice", false);
                startActivity(intent);
            }
        }


    }

    @Override
    public void onChannelClicked(int position) {
        // The row comes from the list's activated position, not from the position argument. This
        // fragment is passed as the third argument of the notification.
        channelSelector.resetSelection(channelList.getActivatedItemPosition());
        sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
        channelSelector.notifyListeners(1, null, this);
    }

    @Override
    public void onChannelLongClicked(int position) {


        // Starts the action mode first, then applies the same row selection as a plain click.
        startActionMode();

        channelSelector.resetSelection(channelList.getActivatedItemPosition());
        sequencerView.setHighlightedRow(channelSelector.getSelectedIndex());
        channelSelector.notifyListeners(1, null, this);

    }

    @Override
    public void onVolumeChanged(int channel, int level) {

    }

    @Override
    public void onChannelNumberClicked(int position) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_fragment_tracks_action_mode, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

        // Undo and redo end the mode. Remove, resize, edit and make-unique run and then end it,
        // while insert leaves it open. The method returns true for every item.
        boolean handled = MenuUtils.handleUndoRedoItem(item, trackEditor);
        if (handled) {
            actionMode.finish();
        }

        handled = handled || MenuUtils.handlePlayToggleItem(item, transport);

        if (!handled) {
            switch (item.getItemId()) {
                case R.id.action_remove:
                    trackEditor.removeSelectedClips();
                    actionMode.finish();
                    break;
                case R.id.action_insert_new:
                    insertNewNote();
                    break;
                case R.id.action_resize:
                    trackEditor.resizeNote();
                    actionMode.finish();
                    break;
                case R.id.action_edit:
                    editSelectedNote();
                    actionMode.finish();
                    break;
                case R.id.action_pattern_make_unique:
                    trackEditor.makeUnique();
                    actionMode.finish();
                    break;
            }
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // An empty editor session is opened and closed before the channel rows are deselected, the
        // floating menu is hidden and the stored mode is cleared.
        trackEditor.beginSession();
        trackEditor.endSession();

        channelList.deselectAll();
        floatingMenu.hide();

        clearActionMode();
    }

    @Override
    public void onBegin() {
        // When an editor session begins, the action mode ends, and when the session ends the mode
        // starts again, so onPrepareActionMode reads the new selection.
        finishActionMode();
    }

    @Override
    public void onEnd() {
        startActionMode();
    }

    @Override
    public void onChannelSolo(int channel) {

    }

    /**
     * The item takes the track's name, its length in columns and the instrument id as order.
     * Example: length 240 with ticksPerColumn 120 gives kind 2. The instrument and its track at
     * patternIndex must exist.
     */
    private void fillItem(StringItem item, PlayEvent e) {

        int instrument = e.instrumentId;
        Track track = song.getInstrument(instrument).getTrack(e.patternIndex);

        item.label = track.getTag();

        item.kind = track.timeline.getEndTime() / gridMetrics.ticksPerColumn;
        item.order = instrument;
    }


}
