/*
 * Base for the sequencer editor fragments. It holds the shared grid viewport, cell model and
 * action-mode state, and resizes the viewport whenever the sequencer view reports a new size. It
 * also writes the viewport's scale, step index and scroll offsets into the saved state. Subclasses
 * fill these fields and drive the action mode through startActionMode, finishActionMode and
 * clearActionMode.
 */
package app.sequencer.drums;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.app.Fragment;
import android.os.Bundle;

import app.observer.Listener;
import app.observer.Observable;
import app.timeline.model.TrackModel;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.editors.view.FloatingMenuManager;
import com.sellavo.seqvence.editors.view.ViewSequencer;
import com.sellavo.seqvence.editors.view.PaneState;

public abstract class BaseSequencerFragment
		extends
			Fragment
		implements
			ViewSequencer.ViewSizeListener,
			Listener,
			ActionMode.Callback,
			FloatingMenuManager.OnMenuActionListener
{
	protected ViewSequencer sequencerView;
	protected com.sellavo.seqvence.editors.view.Viewport geometry;
	protected TrackModel cellContainer;
	protected ActionMode actionMode;
	protected FloatingMenuManager floatingMenu;
	protected PaneState viewSync = null;

	@Override
	public void onChanged(Observable aObservable, int aEventType, Object aData) {
		int id = aObservable.getId();

		// Only this one observable id with event type 1 triggers the menu refresh; every other
		// notification is left to subclasses.
		if (id == 3522772) {
			if (aEventType == 1) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	@Override
	public void onViewSizeChanged(int newWidth, int newHeight) {
		geometry.setBounds(0.0F, 0.0F, newWidth, newHeight);
	}

	protected void finishActionMode()
	{
		if (actionMode != null)
			actionMode.finish();
	}

	protected void clearActionMode() {
		actionMode = null;
	}

	protected void startActionMode()
	{
		// An open mode is invalidated so its menu is prepared again; otherwise a new mode starts
		// with this fragment as callback, which needs the host activity to be an
		// AppCompatActivity.
		if (actionMode != null)
			actionMode.invalidate();
		else
			actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Preconditions.check(geometry != null);
		if (geometry != null) {
			// PatternKeysFragment reads these four keys back in onCreateView when restoring.
			outState.putFloat("cellWidth", geometry.getScale());
			outState.putInt("resolutionLevel", geometry.getLevel().stepIndex);
			outState.putFloat("scrollX", geometry.getScrollX());
			outState.putFloat("scrollY", geometry.getScrollY());
		}
	}
}
