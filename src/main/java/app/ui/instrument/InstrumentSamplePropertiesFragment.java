/*
 * Shows one channel's sample properties. onCreate resolves the channel from the track_id argument,
 * and the browse button opens the instrument browser with that channel's id under the same key.
 */
package app.ui.instrument;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.sequence.FlagLabel;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityBrowserInstrument;

public class InstrumentSamplePropertiesFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Set in onCreate and read by onClick.
     */
    FlagLabel instrument;

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.imgBtnBrowse) {
            Intent intent = new Intent(getActivity(), ActivityBrowserInstrument.class);
            intent.putExtra("track_id", instrument.getId());

            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires an arguments bundle; a missing track_id key reads as 0.
        int trackId = args.getInt("track_id");
        final AppContext appContext = AppContext.getInstance();
        // The channel must be a FlagLabel, or the cast fails.
        instrument = (FlagLabel) appContext.model.getChannel(trackId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrument_sample_properties, container, false);
        View browseButton = view.findViewById(R.id.imgBtnBrowse);

        browseButton.setOnClickListener(this);

        return view;
    }

}
