/*
 * Edits one instrument pattern as a grid of float cells and keeps that grid in step with the
 * pattern's timeline. onCreateView builds the viewport, view, channel source and pencil tool.
 * onActivityCreated then finds the instrument and pattern from the UI state params, subscribes to
 * the pattern and its history, and fires event 1 so that onChanged builds the grid. Later pattern
 * events add, fill, move or remove cells, each followed by a redraw. Edit begin and end from the
 * pencil tool close and reopen the action mode, whose items and floating menu come from the tool's
 * current state.
 */
package app.sequencer.drums;

import android.support.v7.view.ActionMode;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.listeners.EventListener;
import app.core.AppContext;
import app.data.EventBase;
import app.data.NoteEvent;
import app.observer.Observable;
import app.ui.rows.ChannelSource;
import app.component.ui.ChannelSubset;
import app.timeline.model.TrackItem;
import app.timeline.model.FloatItem;
import app.timeline.model.TrackModel;
import app.sequence.tool.EditTool;
import app.sequence.tool.PencilTool;
import app.seq.events.EventRemovalRequest;
import app.seq.events.NoteSearch;
import app.seq.events.TrackRangeFilter;
import app.seq.touch.SequenceGestureController;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.view.GridLevel;
import com.sellavo.seqvence.editors.view.ScrollViewChannels;
import com.sellavo.seqvence.editors.view.ItemRenderer;
import com.sellavo.seqvence.editors.view.PaneState;
import com.sellavo.seqvence.editors.view.Viewport;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one pattern's note pairs as grid cells: the row comes from
 * channelSource.trackToRow(note.track) and the column from the note's tick divided by ticksPerColumn.
 * Edits go through pencilTool, and the grid is rebuilt whenever sequencerState fires event 1.
 */
public class PatternKeysFragment extends SequencerFragment implements EditTool.Listener
{
	/**
	 * Maps a note's track to its grid row; the same instance goes to the pencil tool and to the
	 * move and remove helpers, so they all use one row mapping.
	 */
	ChannelSource channelSource;
	PencilTool pencilTool;
	TrackRangeFilter rangeFilter;

	/**
	 * This stays null until refreshKeys creates the filter.
	 */
	@Override protected EventListener getEventFilter() {
		return rangeFilter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here so it exists before onCreateView hands it to both the sequencer view and
		// the channel pane.
		viewSync = new PaneState();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_generic_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuUtils.updateProjectModeIcon(menu, projectSettings);
		MenuUtils.updateUndoRedoItems(menu, pencilTool);
		MenuUtils.updateBlueRectIcon(menu, pencilTool);
		MenuUtils.updateFlagMenuItems(menu, pencilTool);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// check the undo redo buttons first:

		if (MenuUtils.handleUndoRedoItem(item, pencilTool)) {
			// After undo or redo the menu is invalidated so onPrepareOptionsMenu refreshes the
			// undo, redo and tool items.
			getActivity().invalidateOptionsMenu();
			return true;
		}
		if (MenuUtils.handleProjectModeItem(item, projectSettings)) {
			return true;
		}
		if (MenuUtils.handleBlueRectItem(item, pencilTool, sequencerView)) {
			getActivity().invalidateOptionsMenu();
		} else if (MenuUtils.toggleFlagMenuItem(item, pencilTool, sequencerView)) {
			getActivity().invalidateOptionsMenu();
		}
		// Returns true even when no handler matched, so the item is consumed here either way.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.menu_generic_action_mode, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Both lists come from the pencil tool's current state; an empty context list leaves the
		// floating menu untouched.
		List<Integer> itemsVisible = pencilTool.getMenuItems();
		List<Integer> contextMenuItems = pencilTool.getContextMenuItems();

		MenuUtils.showOnlyMenuItems(menu, itemsVisible);
		// The title count is the number of notes selected in the gesture session.
		MenuUtils.setCountLabel(mode, pencilTool.getSession().getTouchInfo().getSelectedNotes().size());

		MenuUtils.updateProjectModeIcon(menu, projectSettings);
		MenuUtils.updateUndoRedoItems(menu, pencilTool);
		MenuUtils.updateBlueRectIcon(menu, pencilTool);
		MenuUtils.updateFlagMenuItems(menu, pencilTool);

		// show the floating menu:
		if (contextMenuItems.size() > 0)
			floatingMenu.show(contextMenuItems, pencilTool.getSession().getTouchInfo().getVisibleRect(), sequencerView, geometry);

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean preprocessed = false;
		if (MenuUtils.handleUndoRedoItem(item, pencilTool)) {
			// startActionMode on an open mode invalidates it, which reruns onPrepareActionMode and
			// refreshes the visible items and count.
			startActionMode();
			preprocessed = true;
		} else if (MenuUtils.handleProjectModeItem(item, projectSettings)) {
			preprocessed = true;
		} else if (MenuUtils.handleBlueRectItem(item, pencilTool, sequencerView)) {
			startActionMode(); // force menu update
			preprocessed = true;
		} else if (MenuUtils.toggleFlagMenuItem(item, pencilTool, sequencerView)) {
			startActionMode();
			preprocessed = true;
		}

		// Insert and remove run only when no shared handler took the item, and both finish the
		// mode, which leads to onDestroyActionMode.
		if (!preprocessed) {
			int id = item.getItemId();
			switch (id) {
			case R.id.action_insert_new: {
				pencilTool.insertNoteFromRect();
				mode.finish();
				break;
			}
			case R.id.action_remove:
				pencilTool.removeSelectedNotes();
				mode.finish();
				break;
			}
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		pencilTool.beginSession();
		pencilTool.endSession();

		floatingMenu.hide();
		// Dropping the reference makes the next startActionMode open a new mode instead of
		// invalidating this finished one.
		clearActionMode();
	}

	@Override
	protected void onNotesSelected(List<EventBase> notes)
	{
	}

	private void updateItem(FloatItem item, NoteEvent on, NoteEvent off) {
		// Length in columns uses integer division: on at tick 0, off at tick 239, 120 ticks per
		// column gives (239 - 0 + 1) / 120 = 2. The note number is scaled by 127, so note 127
		// gives 1.0 and note 64 about 0.504.
		item.intValue = (off.ppq - on.ppq + 1) / gridLevel.ticksPerColumn;
		item.floatValue = on.note / 127.0f;
	}

	private void applyNotePairs(List<EventBase> selection) {
		// Holds only the cells created here, which become the tool's selection.
		List<TrackItem> filtered = new ArrayList<>();
		for (EventBase event : selection) {
			Preconditions.check(event.eventType == 1);
			NoteEvent note = (NoteEvent)event;
			if (note.status == 144) {
				int channel = channelSource.trackToRow(note.track);
				// The off event is searched for in the same list, so the list must carry both
				// events of every pair.
				NoteEvent off = NoteSearch.findNextOnSameTrack(selection, note);
				Preconditions.check(off != null);
				Preconditions.check(off.status == 128);
				// Integer division snaps the start to its column: at 120 ticks per column, ticks
				// 360 and 479 both land in column 3.
				int column = note.ppq / gridLevel.ticksPerColumn;
				FloatItem fitem = (FloatItem) cellContainer.getItem(channel, column);
				// New pairs are expected to land on empty cells.
				Preconditions.check(fitem == null);

				if (fitem == null) {
					fitem = new FloatItem();
					cellContainer.putItem(channel, column, fitem);
				}

				updateItem(fitem, note, off);
				filtered.add(fitem);
			}
		}

		// Only status 144 events create cells, so the selection holds one cell per pair.
		pencilTool.applySelection(filtered);
	}

	@Override
	public void onMenuAction(int aAction) {
		// Cut copies before removing so the clipboard still gets the notes, then closes the action
		// mode; copy and paste leave it open.
		switch (aAction) {
		case R.id.action_paste:
			pencilTool.pasteClipboard();
			break;
		case R.id.action_copy:
			pencilTool.copySelection();
			break;
		case R.id.action_cut:
			pencilTool.copySelection();
			pencilTool.removeSelectedNotes();
			finishActionMode();
			break;
		}

		// Runs for every action id, including ones the switch does not handle.
		floatingMenu.hide();
	}

	/**
	 * Unlike applyNotePairs, this reuses any cell already at a pair's row and column and sets no
	 * selection, so it serves both the full rebuild and event 3.
	 */
	private void fillNoteCells(List<EventBase> selection) {

		for (EventBase event : selection) {
			Preconditions.check(event.eventType == 1);
			NoteEvent note = (NoteEvent)event;
			if (note.status == 144) {
				NoteEvent off = NoteSearch.findNextOnSameTrack(selection, note);
				Preconditions.check(off != null);
				Preconditions.check(off.status == 128);

				int channel = channelSource.trackToRow(note.track);
				int column = note.ppq / gridLevel.ticksPerColumn;
				FloatItem fitem = (FloatItem) cellContainer.getItem(channel, column);
				if (fitem == null) {
					fitem = new FloatItem();
					cellContainer.putItem(channel, column, fitem);
				}
				updateItem(fitem, note, off);
			}
		}
	}

	private void refreshKeys() {
		// Same params slot read in onCreateView and onActivityCreated; its channel must be set.
		ChannelSubset subset = (ChannelSubset)dialogFactory.getParams(4);
		Preconditions.check(subset.channel != -1);

		// #0: Create Grid

		cellContainer = new TrackModel(61);

		// Rows follow the new model's group count and columns the timeline length: an end time of
		// 1920 ticks at 120 ticks per column gives 16 columns.
		geometry.setRows(cellContainer.getGroupCount());
		geometry.setColumn(sequencerState.timeline.getEndTime() / gridLevel.ticksPerColumn);

		// The view, the pencil tool and its gesture session all switch to the new model before any
		// cells are filled.
		sequencerView.setCellContainer(cellContainer);

		pencilTool.setModel(cellContainer);

		pencilTool.setSong(sequencerState);
		pencilTool.getSession().setModel(cellContainer);

		// columns is cleared and refilled with this pattern's events for the current instrument,
		// so repeated rebuilds start from an empty list.
		columns.clear();
		int currentSetId = session.getId();

		collectEventsForTrack(project, currentSetId, sequencerState.getId(), columns);

		// The filter takes its channel ids from the columns when it is built, so it is built
		// after they are collected.
		rangeFilter = new TrackRangeFilter(columns, 1);
		rangeFilter.setRangeLength(sequencerState.timeline.getEndTime());

		// Every note pair in the timeline is written into the fresh grid.
		fillNoteCells(sequencerState.timeline.getEntries());

		sequencerView.postInvalidateOnAnimation();
	}

	@Override
	public void onChanged(Observable aObservable, int aEventType, Object aData) {

		// The base class sees every notification first; events from any other observable stop here
		// after it.
		super.onChanged(aObservable, aEventType, aData);

		if (aObservable != sequencerState)
			return;

		// Event 1 rebuilds the whole grid, 2 adds cells for new pairs and selects them, 3 fills
		// cells without selecting, 4 moves cells per a removal request, and 5 removes the cells of
		// the listed pairs; any other type fails the precondition.
		switch (aEventType) {
			case 1:
				refreshKeys();
				break;
			case 2: {
				List<EventBase> selection = (List<EventBase>) aData;
				applyNotePairs(selection);
				break;
			}
			case 3: {
				fillNoteCells((List<EventBase>) aData);
				break;
			}
			case 4: {

				EventRemovalRequest notes = (EventRemovalRequest) aData;
				MenuUtils.moveItems(notes, channelSource, cellContainer, gridLevel.ticksPerColumn);
				break;
			}
			case 5: {
				// convert to notes
				List<EventBase> selection = (List<EventBase>) aData;
				// Only status 144 events are passed on, one per pair.
				List<EventBase> mirror = new ArrayList<>();
				for (EventBase event : selection) {
					Preconditions.check(event.eventType == 1);
					NoteEvent note = (NoteEvent)event;
					if (note.status == 144) {
						mirror.add(note);
					}
				}

				MenuUtils.removeItems(mirror, channelSource, cellContainer, gridLevel.ticksPerColumn);
				break;
			}
			default:
				Preconditions.check(false);
		}

		// The redraw follows every handled event; for event 1, refreshKeys has already posted one.
		sequencerView.postInvalidateOnAnimation();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onCreateView has already run, so the pencil tool and dialogFactory used below are set.
		project = AppContext.getInstance().model;
		projectSettings = AppContext.getInstance().transport;

		// The instrument and pattern come from the piano roll's editor state.
		ChannelSubset subset = (ChannelSubset) dialogFactory.getParams(4);
		int set_id = subset.instrumentId;
		session = project.getInstrument(set_id);
		Preconditions.check(session.getId() == set_id);

		int sequence_id = subset.patternId;
		sequencerState = session.getOrCreateTrack(sequence_id, project.getTiming());
		Preconditions.check(sequencerState.getId() == sequence_id);
		// Listeners are registered before the event 1 notification below, so this fragment
		// receives it and builds the grid through refreshKeys.
		sequencerState.addListener(this);
		sequencerState.getHistory().addListener(this);
		pencilTool.setHistory(sequencerState.getHistory());
		sequencerState.notifyListeners(1, null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_seq_keys,
				container, false);

		// This grid level supplies ticksPerColumn, the divisor of every tick-to-column conversion
		// in this class.
		gridLevel = new GridLevel(AppContext.getInstance().model.getTiming(), 2);
		geometry = new Viewport();
		geometry.setLevel(gridLevel);
		geometry.setLineWidth(getResources().getDimensionPixelSize(R.dimen.onedp));
		geometry.setRowHeight(getResources().getDimensionPixelSize(R.dimen.channel_height_small) );
		geometry.setMargin(getResources().getDimensionPixelSize(R.dimen.margin_small));
		geometry.setPadding(getResources().getDimensionPixelSize(R.dimen.sequencer_margin_right),
				getResources().getDimensionPixelSize(R.dimen.sequencer_margin_bottom));

		sequencerView = root.findViewById(R.id.viewSequencer);
		sequencerView.setGeometryContext(geometry);
		// The geometry is attached before the size listener, so onViewSizeChanged always finds it
		// set.
		sequencerView.setOnViewSizeChangeListener(this);
		sequencerView.setTag("nashView");

		sequencerView.setViewSync(viewSync);

		ItemRenderer painter = new ItemRenderer(getActivity());
		sequencerView.setViewPainter(painter);

		floatingMenu = root.findViewById(R.id.floatingMenuManager);
		if (floatingMenu != null) {
			floatingMenu.setListener(this);
		}


		playback = AppContext.getInstance().player;
		playback.addListener(this);
		noteQueue = AppContext.getInstance().noteQueue;
		noteQueue.addListener(this);

		dialogFactory = AppContext.getInstance().uiState;

		sequencerView.setCursorVisible(true);
		sequencerView.setLoopVisible(false);

		int channel = ((ChannelSubset)dialogFactory.getParams(4)).channel;
		Preconditions.check(channel != -1);

		channelSource = new ChannelSource();

		pencilTool = new PencilTool();
		pencilTool.setRowMapper(channelSource);
		pencilTool.setGrid(geometry);
		pencilTool.setSequencer(sequencerView);
		pencilTool.setOverwriteMode(false);
		pencilTool.setChannel(channel);
		pencilTool.setListener(this);

		SequenceGestureController gestureController = SequenceGestureController.create(getActivity(), sequencerView, geometry, pencilTool);
		pencilTool.setSession(gestureController);
		// XOR flips the modifier bit with value 2 rather than setting it, so the result depends on
		// the tool's starting modifiers.
		pencilTool.setModifiers(pencilTool.getModifiers() ^ 2);
		// connect the drag state
		sequencerView.setDragState(pencilTool.getDragState());

		// sync going from the channel view
		ScrollViewChannels channelPane = root.findViewById(R.id.scrollViewChannelsCompact);
		channelPane.setViewSync(viewSync);

		// Restores the four values written by the base class's onSaveInstanceState; a fresh start
		// instead sizes the divisions from the orientation and resets the step index.
		if (savedInstanceState != null) {
			geometry.setScale(savedInstanceState.getFloat("cellWidth"));
			geometry.getLevel().stepIndex = savedInstanceState.getInt("resolutionLevel");
			geometry.setScrollX(savedInstanceState.getFloat("scrollX"));
			geometry.setScrollY(savedInstanceState.getFloat("scrollY"));
		} else {
			geometry.setDivisions(getColumnsForOrientation());
			geometry.getLevel().stepIndex = 0;
		}

		// Set in both cases from the time division height.
		geometry.setOffsetY(getResources().getDimensionPixelSize(R.dimen.time_division_height));

		return root;
	}

	private int getColumnsForOrientation() {
		// Portrait gets 8 visible columns; any other orientation gets 16.
		return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 8 : 16;
	}

	@Override
	public void onDestroy() {
		// Unregisters from the four observables joined in onCreateView and onActivityCreated.
		sequencerState.removeListener(this);
		sequencerState.getHistory().removeListener(this);
		playback.removeListener(this);
		noteQueue.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBegin() {
		// An edit starting closes any open action mode; onEnd reopens or refreshes it so its menu
		// matches the new selection.
		finishActionMode();
	}

	@Override
	public void onEnd() {
		startActionMode();
	}
}
