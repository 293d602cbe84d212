package app.seq.ui.fragments.synth;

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
import com.sellavo.seqvence.editors.activities.ActivityBrowserInstrument;
import com.sellavo.seqvence.editors.browser.FileUtils;

/**
 * Properties of a synth track: the name of its instrument sample, and a browse button that opens
 * the instrument browser for the same track.
 */
public class SynthPropertiesFragment extends Fragment implements
        View.OnClickListener {

    /**
     * The track, from the "track_id" argument.
     */
    Label track;
    TextView sampleName;

    @Override
    public void onClick(View button) {
        if (button.getId() == R.id.imgBtnBrowse) {
            Intent intent = new Intent(getActivity(), ActivityBrowserInstrument.class);
            intent.putExtra("track_id", track.getId());

            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        track = AppContext.getInstance().config.getChannel(getArguments().getInt("track_id"));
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
     * Read on every resume, so an instrument chosen in the browser shows on return. An instrument
     * is the track's first voice.
     */
    @Override
    public void onResume() {
        super.onResume();

        VoiceNames voices = new VoiceNames();
        NativeApi.readVoicesName(track.getIndex(), voices);
        if (voices.names.length > 0) {
            sampleName.setText(FileUtils.getNameWithoutExtension(voices.names[0]));
        }
    }
}
