/*
 * Loads drum patterns into one track, saves the track's timeline, and starts an empty pattern.
 * applyBytes checks the data's header. A standard MIDI file ("MThd") is converted to timeline
 * bytes at the model's ticks per bar, and data with the exact 8-byte native header is kept as is;
 * anything else becomes null. The result is applied as a RestoreState through the track's history,
 * not written straight into the track. The browser setup matches the other preset fragments, with
 * only ".mid" listed.
 */
package app.midi;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lib.midi.MidiFileReader;
import app.core.AppContext;
import app.sequence.Timeline;
import app.sequence.Track;
import app.sequencer.edit.RestoreState;
import app.util.codec.TimeSignature;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.ProBrowserEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatternFragment extends PresetFragment {

    /**
     * The track named by the "set_id" and "pattern_id" arguments in onCreate.
     */
    private Track patternStore;

    @Override
    protected void applyBytes(byte[] data, String extension) {

        // Arrays.copyOfRange pads with zeros when data is shorter than the range. A 5-byte input,
        // for example, gives an 8-byte seqHeader that ends in three zeros.
        byte[] midiHeader = Arrays.copyOfRange(data, 0, 4);
        byte[] seqHeader = Arrays.copyOfRange(data, 0, 8);

        byte[] MIDI_HEADER = {'M', 'T', 'h', 'd'};
        byte[] SEQ_HEADER = {'s', 'e', 'q', 'n', '0', '1', 0, 0};

        if(data != null) {
            if (Arrays.equals(midiHeader, MIDI_HEADER)) {

                try {
                    // The MIDI events are rebuilt at the project's current ticks per bar and
                    // turned into timeline bytes.
                    data = MidiEventBuilder.buildMidiEvents(
                            new MidiFileReader(new ByteArrayInputStream(data)),
                            AppContext.getInstance().model.getTiming().ticksPerBar).toBytes();
                } catch (IOException e) {
                    e.printStackTrace();
                    data = null;
                }
            } else
            if (Arrays.equals(seqHeader, SEQ_HEADER) == false) {
                data = null;
            }
        } else {
            data = null;
        }

        // The restore runs through the track history's executeAndRecord, and may receive null
        // data.
        RestoreState restoreState = new RestoreState(patternStore, AppContext.getInstance().model, data);
        patternStore.getHistory().executeAndRecord(restoreState);
    }


    @Override
    protected void createNew() {
        TimeSignature timeSignature = AppContext.getInstance().model.getTiming();
        // Replaces the timeline with an empty one that is one bar long. Example: 384 ticks per bar
        // gives an end time of 384.
        patternStore.timeline = new Timeline();
        patternStore.timeline.setEndTime(timeSignature.ticksPerBar);
        // The model is notified before the track.
        AppContext.getInstance().model.notifyListeners(4, null, null);
        patternStore.notifyListeners(1, null, null);
    }

    @Override
    protected byte[] serializeContent() {
        // These bytes start with the native header, so applyBytes reads them back by header even
        // though they are saved with ".mid".
        return patternStore.timeline.toBytes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setItemNoun("pattern", "patterns");
        int instrId = getArguments().getInt("set_id");
        int patternId = getArguments().getInt("pattern_id");
        patternStore = AppContext.getInstance().model.getInstrument(instrId).getTrack(patternId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String ext = "mid";
        setExtension(ext);

        List<String> extensions = new ArrayList<>();
        extensions.add(ext);

        SparseArray<Integer> icons = new SparseArray<>();

        icons.put(2, R.drawable.ic_folder_open_black_24dp);
        icons.put(3, R.drawable.ic_keyboard_arrow_up_black_24dp);
        icons.put(4, R.drawable.ic_folder_open_black_24dp);

        boolean hasPurchase = AppContext.getInstance().store.isPro();

        final String prefix = "files7cffee04b571/Presets/Drum sequences";

        // The user folder is also rootDir, the target of saves.
        String root = StorageUtils.getStorageDir(getActivity()) + File.separator + "preset_seq_drums";


        setRootDir(root);

        List<BrowserItem> roots = new ArrayList<>();

        displayNames.put(prefix, "Factory patterns");
        roots.add(new BrowserItem("Factory patterns", prefix, 4));

        displayNames.put(root, "User patterns");
        roots.add(new BrowserItem("User patterns", root, 4));

        engine = ProBrowserEngine.create(
                getActivity(),
                1, hasPurchase);


        engine.setRootItems(roots);
        engine.setExtensions(extensions);
        engine.setAssetRoot(prefix);
        engine.setListPosition(0);
        engine.setIconsByType(icons);
        engine.setListener(this);

        return view;
    }
}
