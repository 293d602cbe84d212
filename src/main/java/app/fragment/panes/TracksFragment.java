/*
 * Hosts a two-pane sliding layout for tracks, with a SynthChannelsFragment on the left and
 * app.sequencer.drums.TracksFragment on the right; neither child receives arguments. Like
 * StepSeqFragment, it hands out a PaneState and a ChannelSelectionHolder, but it has no menu
 * handling.
 */
package app.fragment.panes;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.channels.SynthChannelsFragment;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.ChannelSelectionHolder;
import com.sellavo.seqvence.editors.channels.ChannelSelectionSource;
import com.sellavo.seqvence.editors.view.PaneState;
import com.sellavo.seqvence.editors.view.EditorsFragment;

public class TracksFragment extends Fragment implements ChannelSelectionSource, EditorsFragment {

    private PaneState paneState = new PaneState();
    private ChannelSelectionHolder channels = new ChannelSelectionHolder();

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

    // ------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.two_panes_sliding, container, false);

        // Children are added only on a fresh start, since the child fragment manager restores them
        // after recreation; otherwise a toast reports the restored state.
        if(null == savedInstanceState) {

                SynthChannelsFragment leftFragment = new SynthChannelsFragment();

                getChildFragmentManager().beginTransaction()
                        .add(R.id.placeholderContentLeft, leftFragment, "fragmentTrackDetails")
                        .commit();


            // Fully qualified because it has the same simple name as this class.
            app.sequencer.drums.TracksFragment rightFragment = new app.sequencer.drums.TracksFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.placeholderContentRight, rightFragment, "fragmentTracks")
                    .commit();
        } else {
            Toast.makeText(getActivity(), "null != savedInstanceState", Toast.LENGTH_LONG).show();
        }

        return view;
    }
}
