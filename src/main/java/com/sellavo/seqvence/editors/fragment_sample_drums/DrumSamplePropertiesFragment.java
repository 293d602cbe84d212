package com.sellavo.seqvence.editors.fragment_sample_drums;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppContext;
import app.sequence.Label;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.VoiceNames;
import com.sellavo.seqvence.editors.activities.ActivityBrowserDrumSample;
import com.sellavo.seqvence.editors.browser.FileUtils;

/**
 * Properties of one drum voice: the name of its sample, and a browse button that opens the sample
 * browser for the same track and voice.
 */
public class DrumSamplePropertiesFragment extends Fragment implements
        View.OnClickListener {

    /**
     * The drum track, from the "track_id" argument, and the voice from "voiceIndex".
     */
    Label track;
    int voiceIndex;
    TextView sampleName;

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.imgBtnBrowse) {
            Intent intent = new Intent(getActivity(), ActivityBrowserDrumSample.class);
            intent.putExtra("track_id", track.getId());
            intent.putExtra("voiceIndex", voiceIndex);

            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        track = AppContext.getInstance().config.getChannel(args.getInt("track_id"));
        voiceIndex = args.getInt("voiceIndex");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_properties, container, false);
        sampleName = (TextView) view.findViewById(R.id.textSampleName);
        view.findViewById(R.id.imgBtnBrowse).setOnClickListener(this);

        return view;
    }

    /**
     * Read on every resume, so a sample chosen in the browser shows on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        VoiceNames voices = new VoiceNames();
        NativeApi.readVoicesName(track.getIndex(), voices);
        if (voiceIndex < voices.names.length) {
            sampleName.setText(FileUtils.getNameWithoutExtension(voices.names[voiceIndex]));
        }
    }
}
