/*
 * Shows one drum voice's sample-properties layout and hands its track and voice on to the sample
 * browser. onCreate reads both ids from the arguments before the view is built. A browse click
 * then packs them into the intent under the same keys.
 */
package com.sellavo.seqvence.editors.fragment_sample_drums;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivityBrowserDrumSample;

/**
 * Sample properties of one drum voice, from the "track_id" and "voiceIndex" arguments; the browse
 * button opens the sample browser for the same track and voice.
 */
public class DrumSamplePropertiesFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Both ids are set in onCreate and read only on a browse click.
     */
    int trackId;
    int voiceIndex;

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.imgBtnBrowse) {
            Intent intent = new Intent(getActivity(), ActivityBrowserDrumSample.class);
            intent.putExtra("track_id", trackId);
            intent.putExtra("voiceIndex", voiceIndex);

            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with arguments or this line throws; a missing key reads as
        // 0.
        trackId = args.getInt("track_id");
        voiceIndex = args.getInt("voiceIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_sample_properties, container, false);
        view.findViewById(R.id.imgBtnBrowse).setOnClickListener(this);

        return view;
    }
}
