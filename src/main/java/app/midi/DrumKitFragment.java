/*
 * Loads drum kit presets into one sampler slot by sending events to the app's sound generator, and
 * saves the slot's state back to files. A ".kit" file's bytes go over as raw data. A ".sfz" file
 * is parsed, and its entries on notes 36 to 47 become a voice description. Saving reads the slot's
 * state through NativeApi, and new kits start with a StepsEvent. The browser offers a factory
 * asset root and a user folder, and saves go to the user folder.
 */
package app.midi;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.data.SampleEvent;
import app.data.StepsEvent;
import app.io.parse.EntryParser;
import app.util.codec.ByteBuffer2;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.ParamBlock;
import com.sellavo.seqvence.audioprocess.VoiceInfo;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.browser.ProBrowserEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrumKitFragment extends PresetFragment {

    /**
     * The app-wide sound generator, which receives every event this fragment sends.
     */
    private AudioEngine kitEngine;
    /**
     * Every event and every state read targets this slot.
     */
    private int destinationId;

    @Override
    protected void applyBytes(byte[] data, String extension) {

        // The extension comes from the entry's path, so the same fragment handles both kit
        // formats.
        if(extension.equals("kit")) {
            SampleEvent event = new SampleEvent();
            event.index = destinationId;
            event.flags = 1;
            event.startOffset = 0;
            event.endOffset = 0;
            event.hasRawData = true;
            event.rawData = new byte[data.length];
            // The event gets its own copy of the bytes, apart from the caller's array.
            System.arraycopy(data, 0, event.rawData, 0, data.length);
            kitEngine.addEvent(event);
        } else
        if(extension.equals("sfz")) {
            EntryParser entryParser = new EntryParser();

            // Data that fails to parse sends no event at all.
            if(entryParser.parse(data)) {


                VoiceInfo voiceInfo = new VoiceInfo();
                voiceInfo.mode = -1;
                voiceInfo.voiceId = 1;

                for(int i=0 ; i<entryParser.getEntries().size() ; i++) {
                    EntryParser.ParsedEntry entry = entryParser.getEntries().get(i);
                    int note = entry.key;

                    // only notes 36..47 are mapped, as indices 0..11
                    if(36 <= note && note < 48) {
                        // The three lists get one element each in the same branch, so they stay
                        // aligned by position. Example: key 38 gives index 2, while key 48 and
                        // unnamed entries are skipped.
                        if (entry.name != null) {
                            voiceInfo.indices.add(note - 36);
                            // An asset kit names its samples from the assets root; a user
                            // kit's samples are files in the kit's own folder.
                            voiceInfo.names.add(loadedItem.kind == 2 ? "as:" + entry.name
                                    : FileUtils.addPrefix(1, new File(loadedItem.path).getParent()
                                    + File.separator + entry.name));
                            // Each envelope gets the same fixed values except slot 27, which takes
                            // the entry's count.
                            ParamBlock block = new ParamBlock();
                            block.values[0] = 0.01f;
                            block.values[1] = 0.00005f;
                            block.values[3] = 0.001f;
                            block.values[4] = 0.01f;
                            block.values[5] = 0.00005f;
                            block.values[7] = 0.001f;
                            block.values[22] = 0.9f;
                            block.values[25] = -1.0f;
                            block.values[27] = entry.count;
                            block.values[29] = 0.5f;
                            voiceInfo.envelopes.add(block);
                        }
                    }
                }

                SampleEvent event = new SampleEvent();
                event.index = destinationId;
                event.flags = 1;
                event.startOffset = 0;
                event.endOffset = 0;
                // This event carries the voice description in place of raw bytes.
                event.hasRawData = false;
                event.rawData = null;
                event.envelope = voiceInfo;
                kitEngine.addEvent(event);
            }
        }
    }

    @Override
    protected void createNew() {
        // A new kit is a StepsEvent for the slot, with nothing loaded from a file.
        StepsEvent event = new StepsEvent();
        event.index = destinationId;
        event.flags = 1;
        event.flags2 = 0;
        kitEngine.addEvent(event);
    }

    @Override
    protected byte[] serializeContent() {
        ByteBuffer2 buffer = new ByteBuffer2();
        // The native state is written into the buffer. The bytes returned are what saveFile writes
        // as ".kit", which applyBytes accepts back as raw data.
        NativeApi.getSamplerState(destinationId, buffer);
        return buffer.data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setItemNoun("drum kit", "drum kits");
        kitEngine = AppContext.getInstance().soundGenerator;
        // The fragment's arguments must be set. Bundle.getInt gives 0 when "destinationId" is
        // absent.
        destinationId = getArguments().getInt("destinationId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String ext = "kit";
        // Saved files always get ".kit", though ".sfz" files are listed too.
        setExtension(ext);

        List<String> extensions = new ArrayList<>();
        extensions.add(ext);
        extensions.add("sfz");

        // Icons keyed by item type: types 2 and 4, the roots, share the folder icon and type 3
        // gets the up arrow. Type 1 has no entry.
        SparseArray<Integer> icons = new SparseArray<>();

        icons.put(2, R.drawable.ic_folder_open_black_24dp);
        icons.put(3, R.drawable.ic_keyboard_arrow_up_black_24dp);
        icons.put(4, R.drawable.ic_folder_open_black_24dp);

        boolean hasPurchase = AppContext.getInstance().store.isPro();

        final String prefix = "files7cffee04b571/Presets/Drum kits";

        // The user root is also rootDir, so every save and every rename's new path stays under the
        // user folder.
        String root = StorageUtils.getStorageDir(getActivity()) + File.separator + "preset_kits";

        setRootDir(root);

        List<BrowserItem> roots = new ArrayList<>();

        // These keys must equal engine.getCurrentPath() exactly for onChanged to show the label.
        displayNames.put(prefix, "Factory kits");
        roots.add(new BrowserItem("Factory kits", prefix, 4));

        displayNames.put(root, "User kits");
        roots.add(new BrowserItem("User kits", root, 4));

        engine = ProBrowserEngine.create(
                getActivity(),
                1, hasPurchase);

        engine.setRootItems(roots);
        engine.setExtensions(extensions);
        engine.setAssetRoot(prefix);
        engine.setListPosition(0);
        engine.setIconsByType(icons);
        // Registered last, after the engine is fully set up.
        engine.setListener(this);

        return view;
    }
}
