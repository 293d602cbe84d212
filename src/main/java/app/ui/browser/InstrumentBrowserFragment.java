/*
 * Browser for ogg and wav files that loads the chosen file onto one track by sending a SampleEvent
 * to the shared audio engine. onCreate resolves the track index and the engine. onCreateView
 * builds the browser engine from the asset root and the storage locations. onActivityCreated asks
 * for storage permission once the view exists. A file loads through the browser's onLoad callback
 * or the menu's load action, and the action is shown only while the checked item is selected. When
 * the finishOnChoice argument is true, the activity closes after a load attempt.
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

public class InstrumentBrowserFragment extends BrowserFragment {
    /**
     * Index of the channel at the position given by the track_id argument, not the argument value
     * itself.
     */
    private int trackId;
    private AudioEngine audioEngine;

    private void loadBrowsedItem(int index) {
        ItemState item = getItem(index);
        // An unselected item sends nothing, but the finishOnChoice check below still runs.
        if (item.selected) {
            // The name sent to the engine combines the item kind and its path.
            String voiceFileName = FileUtils.addPrefix(item.kind, item.path);
            SampleEvent e = new SampleEvent();
            e.index = trackId;
            // Offsets are 0, mode is -1 and voice id is 2, with one name and no voice index,
            // unlike the sample browser, whose events also carry a voice index.
            e.flags = 1;
            e.startOffset = 0;
            e.endOffset = 0;
            e.envelope.mode = -1;
            e.envelope.voiceId = 2;
            e.envelope.names.add(voiceFileName);
            audioEngine.addEvent(e);
        }
        // The arguments bundle must be present; a missing finishOnChoice key reads as false, so
        // the activity stays open.
        Bundle arguments = getArguments();
        boolean finishOnChoice = arguments.getBoolean("finishOnChoice");
        if (finishOnChoice) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoad(int index) {
        loadBrowsedItem(index);
    }

    @Override
    public void onItemSelected() {
        // Rebuilding the menu makes onPrepareOptionsMenu run again against the new selection.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, so the saved browser state has already been restored and the view
        // holding the overlay exists.
        requestStoragePermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // A missing track_id reads as 0, which then picks channel 0.
        int arrPosition = arguments.getInt("track_id");
        trackId = AppContext.getInstance().model.getChannel(arrPosition).getIndex();
        audioEngine = AppContext.getInstance().soundGenerator;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_browser_instrument_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same layout as the sample browser: the BrowserView has an id, so its state is saved
        // and restored, and the permission overlay that requestStoragePermission looks up is there.
        View view = inflater.inflate(R.layout.fragment_browser_sample, container, false);
        BrowserView browser = (BrowserView) view.findViewById(R.id.viewBrowser);
        this.browser = browser;
        browser.setListener(this);
        List<String> extensions = Arrays.asList("ogg", "wav");
        // Maps item type codes to icon resources; types 2 and 4 share the folder icon.
        SparseArray<Integer> iconsByType = new SparseArray<>();
        iconsByType.put(1, R.drawable.ic_graphic_eq_black_24dp);
        iconsByType.put(2, R.drawable.ic_folder_open_black_24dp);
        iconsByType.put(3, R.drawable.ic_keyboard_arrow_up_black_24dp);
        iconsByType.put(4, R.drawable.ic_folder_open_black_24dp);
        List<BrowserItem> roots = new ArrayList<>();
        // The asset root is added first with type 4, so it heads the list ahead of the storage
        // locations appended next.
        roots.add(new BrowserItem("Application assets", "files7cffee04b571/Samples/Instruments", 4));
        FileUtils.addStorageLocations(roots);
        boolean pro = AppContext.getInstance().store.isPro();
        // Pro status is read only when the view is built, so a later change takes effect only on
        // the next onCreateView.
        BrowserEngine engine = ProBrowserEngine.create(getActivity(), 2, pro);
        engine.setRootItems(roots);
        engine.setExtensions(extensions);
        engine.setAssetRoot("files7cffee04b571/Samples/Instruments");
        engine.setListPosition(1);
        engine.setIconsByType(iconsByType);
        browser.setEngine(engine);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_load_browsed_file == item.getItemId()) {
            loadBrowsedItem(browser.getCheckedItemPos());
        }
        // Returns true for every item, so no menu click is passed on to the activity.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem loadItem = menu.findItem(R.id.action_load_browsed_file);
        ItemState item = getItem(browser.getCheckedItemPos());
        // Visibility and enabled state both follow item.selected, so the action is never shown in
        // a disabled state.
        if (item.selected) {
            loadItem.setVisible(true);
            loadItem.setEnabled(true);
        } else {
            loadItem.setVisible(false);
            loadItem.setEnabled(false);
        }
    }
}
