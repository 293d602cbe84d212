/*
 * Browser for ogg, wav, aif and aiff files that sends SampleEvents to the shared audio engine at
 * two points. Selecting an item sends an event at fixed index 16 for voice 0 and then refreshes
 * the menu. Loading, through onLoad or the menu action, sends an event for the resolved track and
 * for the voice given by the voiceIndex argument. Setup otherwise follows the instrument browser,
 * with the Samples asset root and list position 2, and this fragment puts no items into the
 * options menu.
 */
package app.ui.browser;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;
import app.data.SampleEvent;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.editors.browser.BrowserEngine;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.BrowserView;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.browser.ItemState;
import com.sellavo.seqvence.editors.browser.ProBrowserEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SampleBrowserFragment extends BrowserFragment {
    /**
     * Read from the voiceIndex argument in onCreateView; -1 when the key is missing.
     */
    private int voiceIndex;
    private AudioEngine audioEngine;
    private int trackId;

    /**
     * An event is sent only when the item is selected and a voice index was given; with voiceIndex
     * -1, every load does nothing.
     */
    private void loadBrowsedItem(int index) {
        ItemState item = getItem(index);
        if (item.selected) {
            if (-1 != voiceIndex) {
                String fname = FileUtils.addPrefix(item.kind, item.path);
                loadSample(voiceIndex, fname);
            }
        }
    }

    @Override
    public void onLoad(int index) {
        loadBrowsedItem(index);
    }

    @Override
    public void onItemSelected() {
        ItemState item = getItem(browser.getCheckedItemPos());
        if (item.selected) {
            // This local shadows the field, so the selection event always names voice 0, whatever
            // voiceIndex holds.
            int voiceIndex = 0;
            String fileName = FileUtils.addPrefix(item.kind, item.path);
            SampleEvent e = new SampleEvent();
            // Index 16 instead of trackId, with both offsets 1 and voice id 1; loadSample differs
            // only in its index and an end offset of 0.
            e.index = 16;
            e.flags = 1;
            e.startOffset = 1;
            e.endOffset = 1;
            e.envelope.mode = -1;
            e.envelope.voiceId = 1;
            e.envelope.indices.add(voiceIndex);
            e.envelope.names.add(fileName);
            audioEngine.addEvent(e);
        }
        // The menu is refreshed even when the checked item is not selected.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestStoragePermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // A missing track_id reads as 0, which resolves channel 0's index.
        int arrPosition = arguments.getInt("track_id");
        trackId = AppContext.getInstance().model.getChannel(arrPosition).getIndex();
        audioEngine = AppContext.getInstance().soundGenerator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_sample, container, false);
        BrowserView browser = (BrowserView) view.findViewById(R.id.viewBrowser);
        this.browser = browser;
        browser.setListener(this);
        Bundle arguments = getArguments();
        // A default of -1 marks no voice; loadBrowsedItem checks for it.
        this.voiceIndex = arguments.getInt("voiceIndex", -1);
        // Accepts two more extensions than the instrument browser.
        List<String> extensions = Arrays.asList("ogg", "wav", "aif", "aiff");
        SparseArray<Integer> iconsByType = new SparseArray<>();
        iconsByType.put(1, R.drawable.ic_graphic_eq_black_24dp);
        iconsByType.put(2, R.drawable.ic_folder_open_black_24dp);
        iconsByType.put(3, R.drawable.ic_keyboard_arrow_up_black_24dp);
        iconsByType.put(4, R.drawable.ic_folder_open_black_24dp);
        List<BrowserItem> roots = new ArrayList<>();
        roots.add(new BrowserItem("Application assets", "files7cffee04b571/Samples", 4));
        FileUtils.addStorageLocations(roots);
        boolean pro = AppContext.getInstance().store.isPro();
        BrowserEngine engine = ProBrowserEngine.create(getActivity(), 2, pro);
        engine.setRootItems(roots);
        engine.setExtensions(extensions);
        engine.setAssetRoot("files7cffee04b571/Samples");
        engine.setListPosition(2);
        engine.setIconsByType(iconsByType);
        browser.setEngine(engine);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Returns true for every item, so no menu click is passed on to the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_load_browsed_file == item.getItemId()) {
            loadBrowsedItem(browser.getCheckedItemPos());
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Sends an event for the track resolved in onCreate with start offset 1, end offset 0 and
     * voice id 1; the voice index and file name are the only entries added to the envelope lists.
     */
    private void loadSample(int voiceIndex, String fileName) {
        SampleEvent e = new SampleEvent();
        e.index = trackId;
        e.flags = 1;
        e.startOffset = 1;
        e.endOffset = 0;
        e.envelope.mode = -1;
        e.envelope.voiceId = 1;
        e.envelope.indices.add(voiceIndex);
        e.envelope.names.add(fileName);
        audioEngine.addEvent(e);
    }
}
