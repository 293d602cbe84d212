/*
 * Hosts a two-pane sliding editor for a drum track, with a DrumChannelsFragment on the left and a
 * DrumsSequencerFragment on the right, both given this fragment's arguments. It looks up the
 * track's channel index once in onCreate. The options menu uses that index: it toggles the sliding
 * pane, or opens a kit browser or kit list activity with the index as the "destinationId" extra.
 * It also hands out its pane state and channel selection holder through the interfaces it
 * implements.
 */
package app.fragment.panes;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.channels.DrumChannelsFragment;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityBrowserKits;
import com.sellavo.seqvence.editors.activities.ActivityListKits;
import com.sellavo.seqvence.editors.channels.ChannelSelectionHolder;
import com.sellavo.seqvence.editors.channels.ChannelSelectionSource;
import com.sellavo.seqvence.editors.view.SlidingPaneLayoutCustom;
import android.support.v4.widget.SlidingPaneLayout;
import com.sellavo.seqvence.editors.view.PaneState;
import com.sellavo.seqvence.editors.view.EditorsFragment;

import app.core.AppContext;
import app.sequencer.drums.DrumsSequencerFragment;

public class StepSeqFragment extends Fragment implements ChannelSelectionSource, EditorsFragment {

    /**
     * Channel index of the edited track, passed on to the kit activities.
     */
    private int destinationId;
    private ChannelSelectionHolder channels = new ChannelSelectionHolder();
    private PaneState paneState = new PaneState();

    // ------------------------------------------------------------------------

    @Override
    public PaneState getPaneState() {
        return paneState;
    }

    // ------------------------------------------------------------------------

    @Override
    public ChannelSelectionHolder getSelection() {
        return channels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives menu clicks; this fragment inflates no
        // items of its own.
        setHasOptionsMenu(true);

        // Falls back to track 101 both when there are no arguments and when they have no
        // "track_id".
        int trackId = getArguments() != null ? getArguments().getInt("track_id", 101) : 101;
        destinationId = AppContext.getInstance().model.getChannel(trackId).getIndex();
    }

    // ------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    // ------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.two_panes_sliding, container, false);

        // Children are added only on a fresh start. After recreation the child fragment manager
        // restores them, and adding them again would stack duplicates in the placeholders.
        if(null == savedInstanceState) {

            DrumChannelsFragment leftFragment = new DrumChannelsFragment();
            // Both children get the same arguments Bundle, so they see the same track_id.
            leftFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.placeholderContentLeft, leftFragment, "fragmentDrumsDetails")
                    .commit();

            DrumsSequencerFragment rightFragment = new DrumsSequencerFragment();
            rightFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction()
                    .add(R.id.placeholderContentRight, rightFragment, "fragmentPatternDrums")
                    .commit();
        } else {
            Toast.makeText(getActivity(), "null != savedInstanceState", Toast.LENGTH_LONG);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        if(R.id.action_toggle_left_pane == item.getItemId()) {

            View parentView = getView();
            View slidingPanel = parentView.findViewById(R.id.slidingPanel);
            // The toggle acts only when the slidingPanel view is the custom sliding layout; the
            // click counts as handled either way.
            if(slidingPanel instanceof SlidingPaneLayoutCustom) {
                SlidingPaneLayout   slidingPaneController = (SlidingPaneLayoutCustom) slidingPanel;
                if(slidingPaneController.isOpen()) {
                    slidingPaneController.closePane();
                } else {
                    slidingPaneController.openPane();
                }
            }

            result = true;

        } else if(R.id.action_drum_kits == item.getItemId()
                || R.id.action_kit_collection == item.getItemId()) {

            // One branch serves both items: action_drum_kits opens ActivityBrowserKits, and
            // action_kit_collection opens ActivityListKits.
            Intent intent = new Intent(getActivity(), R.id.action_drum_kits == item.getItemId()
                    ? ActivityBrowserKits.class : ActivityListKits.class);
            // Same key that ListKitsFragment reads from its arguments as its kit id.
            intent.putExtra("destinationId", this.destinationId);
            startActivity(intent);

            result = true;
        }

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

}
