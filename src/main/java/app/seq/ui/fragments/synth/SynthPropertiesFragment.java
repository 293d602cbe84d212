/*
 * Shows a synth track's properties and lets the browse button open the instrument browser.
 * onCreate reads the track id from the arguments before the view exists, onCreateView registers
 * this fragment as the browse button's click listener, and onClick sends the same track id on to
 * the browser.
 */
package app.seq.ui.fragments.synth;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityBrowserInstrument;

/**
 * Properties of a synth track, from the "track_id" argument; the browse button opens the
 * instrument browser for the same track.
 */
public class SynthPropertiesFragment extends Fragment implements
        View.OnClickListener {

    int trackId;

    @Override
    public void onClick(View button) {
        // Only the browse button is handled; clicks from any other view do nothing.
        if (button.getId() == R.id.imgBtnBrowse) {
            Intent intent = new Intent(getActivity(), ActivityBrowserInstrument.class);
            intent.putExtra("track_id", trackId);

            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set; with no track_id key, getInt returns 0.
        trackId = getArguments().getInt("track_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrument_sample_properties, container, false);
        view.findViewById(R.id.imgBtnBrowse).setOnClickListener(this);

        return view;
    }
}
