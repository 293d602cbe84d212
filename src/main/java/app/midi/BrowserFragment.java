/*
 * Lists a BrowserEngine's entries in a ListView, with ad rows from a BrowserLoader placed among
 * them. Subclasses call super.onCreateView first, which builds the list and the loader, and then
 * create the engine and register this fragment as its listener. Each engine change comes back
 * through onChanged, which relabels the location and swaps in a new adapter. A long press records
 * selectedPosition and opens a rename or delete dialog for file rows. The dialog results come back
 * to the subclasses' onTextEntered and onConfirm, routed by the bundle's "what" key. The current
 * path is saved on pause and restored on resume.
 */
package app.midi;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.feed.BrowserLoader;
import app.core.AppContext;
import app.seq.dialogs.ConfirmDialog;
import app.seq.dialogs.TextInputDialog;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.browser.BrowserEngine;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.browser.ItemState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class BrowserFragment extends Fragment
        implements BrowserEngine.ChangeListener,
        AdapterView.OnItemClickListener,
        TextInputDialog.TextInputListener,
        ConfirmDialog.ConfirmListener, BrowserLoader.LoadListener, View.OnClickListener {

    protected ListView listView;

    private BrowserLoader loader;
    /**
     * Null until the first onChanged, and replaced on every change after that.
     */
    BrowserAdapter adapter;
    protected BrowserEngine engine;

    /**
     * A raw list position, counting ad rows, of the last long-pressed row. -1 when there is none.
     */
    protected int selectedPosition = -1;

    /**
     * Used in dialog titles, toasts and the overwrite message.
     */
    protected String itemNoun = "topic";

    private String rootDir;
    private String extension;

    /**
     * Keys must match engine paths exactly; subclasses fill the map in onCreateView.
     */
    protected Map<String, String> displayNames = new HashMap<>();

    private TextView locationLabel;


    /**
     * Subclasses call this in onCreate, before any dialog or toast needs the noun.
     */
    protected void setItemNoun(String singular, String plural) {
        itemNoun = singular;
    }

    protected String capitalize(String str) {
        // Needs a non-empty string, since substring(0, 1) throws on "". Example: "drum kit"
        // becomes "Drum kit".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    protected String filePath(String name) {
        // Example: rootDir "/s/preset_kits", name "a" and extension "kit" give
        // "/s/preset_kits/a.kit". Call setRootDir and setExtension first, or the path will contain
        // "null".
        return rootDir + File.separator + name + "." + extension;
    }

    protected String dirPath(String name) {
        return rootDir + File.separator + name;
    }

    public void setExtension(String value) {
        extension = value;
    }

    public void setRootDir(String value) {
        rootDir = value;
    }

    @Override
    public void onClick(View v) {
        // Navigation is left to the engine. PresetFragment and ProjectFragment call this and then
        // handle btnLoad themselves.
        if(v.getId() == R.id.btnHome) {
            engine.goHome();
        } else
        if(v.getId() == R.id.btnUp) {
            engine.goUp();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Both dialogs act on the selectedPosition recorded when the menu was built.
        switch (item.getItemId()) {
            case R.id.action_rename:
                showRenameDialog();
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets PresetFragment's onCreateOptionsMenu be called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Recorded before the type check, so rename and delete can look the row up again
            // later.
            selectedPosition = info.position;

            // -1 marks a row with no engine entry, such as an ad row. Only file rows get the
            // context menu; folder, "[..]" and root rows cannot be renamed or deleted.
            int position = adapter.getItemIndex(info.position);

            if(position != -1 && engine.getItem(position).getType() == 1) {

                MenuInflater menuInflater = getActivity().getMenuInflater();
                menuInflater.inflate(R.menu.menu_fragment_projects_context, menu);
                // Highlights the long-pressed row in single-choice mode.
                listView.setItemChecked(info.position, true);
            }
        } catch (ClassCastException e) {
            // Menu info of another type clears the selection.
            selectedPosition = -1;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_browser_docs, container, false);
        listView = (ListView) view.findViewById(R.id.listBrowser);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);

        String adUnitId = getActivity().getResources().getString(R.string.native_ad_small_unit_test_id);

        // The loader must exist before the engine reports a change, because onChanged reads
        // loader.getAds().
        loader = new BrowserLoader(80, adUnitId, listView, getActivity(), this);
        loader.loadAds(7);

        locationLabel = (TextView) view.findViewById(R.id.textCurrentLocation);

        View up = view.findViewById(R.id.btnUp);
        // The buttons are optional in the layout, hence the null checks.
        if(up != null) {
            up.setOnClickListener(this);
        }

        View home = view.findViewById(R.id.btnHome);
        if(home != null) {
            home.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent == listView) {
            // Ad rows map to -1 and are ignored. Only entries the engine calls navigable open on a
            // tap; loading goes through the row's button.
            int adjustedPosition = adapter.getItemIndex(position);
            if(-1 < adjustedPosition) {
                if(engine.isNavigable(adjustedPosition))  {
                    engine.openItem(adjustedPosition);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the path in the activity's private preferences under "engine_location", and
        // commit() writes it at once.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("engine_location", engine.getCurrentPath());
        editor.commit();
    }


    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The first run has no stored path, so the engine keeps its own location. It is refreshed
        // either way.
        String value = prefs.getString("engine_location", null);
        if(value != null) {
            engine.setCurrentPath(value);
        }
        engine.refresh();
    }

    @Override
    public void onFinished() {
        // BrowserLoader.LoadListener callback. It refreshes the shared player.
        AppContext.getInstance().player.refresh();
    }

    @Override
    public void onChanged() {
        // The checks run in order: the nil path becomes "Home", then an exact displayNames match,
        // then a path containing the assets path has that part replaced by "Assets".
        String path = engine.getCurrentPath();

        // show friendly names for the known roots
        if(path.equals(FileUtils.NIL_PATH)) {
            path = "Home";
        } else if(displayNames.containsKey(path)) {
            path = displayNames.get(path);
        } else if(path.contains(FileUtils.ASSETS_PATH)) {
            path = path.replace(FileUtils.ASSETS_PATH, "Assets");
        }

        locationLabel.setText(path);

        // A new adapter is needed because BrowserAdapter fixes its item count when built. The
        // loader's layout is scheduled only after the adapter is set.
        adapter = new BrowserAdapter(getActivity(), engine, loader.getAds(), this);
        listView.setAdapter(adapter);
        loader.scheduleLayout();
    }

    protected ItemState entryAt(int position) {
        // Turns a list row into a selection snapshot. kind always comes from the engine's
        // location. path and label are filled only for a row that maps to an engine entry, and
        // that entry must be a file (type 1) or the precondition fails. Ad rows give selected
        // false with empty path and label.
        ItemState state = new ItemState();
        int index = adapter.getItemIndex(position);
        state.kind = engine.getLocationKind();

        boolean selected = false;

        if(-1 != index) {
            BrowserItem item = engine.getItem(index);
            Preconditions.checkArgument(item.getType() == 1);
            selected = true;
            state.path = item.getPath();
            state.label = item.getName();
        }

        if(selected) {
            state.selected = true;
        } else {
            state.selected = false;
            state.path = "";
            state.label = "";
        }

        return state;
    }

    protected void showRenameDialog() {
        ItemState item = entryAt(selectedPosition);

        if(item.selected) {
            // Kind 1 entries are read from the file system in readEntryBytes, while kind 2 are
            // read from assets, so only kind 1 can be renamed.
            if(item.kind == 1) {
                Bundle bundle = new Bundle();
                // "what" routes the dialog result in onTextEntered, and "oldName" carries the
                // entry's path.
                bundle.putString("what", "renameItem");
                bundle.putString("oldName", item.path);
                TextInputDialog dialog = TextInputDialog.newInstance(
                        "Rename " + itemNoun + "?",
                        getTag(),
                        "", bundle);
                dialog.show(getFragmentManager(), "dialogEnterKitName");
            }
        }
    }

    protected void deleteFile(String path) {
        File file = new File(path);
        // The boolean result of delete is ignored, so a failed delete changes nothing and reports
        // nothing.
        file.delete();
    }

    /**
     * The source is the item's own path and the destination, in the same folder, gets the
     * extension. Example: "/s/sub/a.kit" renamed to "b" moves it to /s/sub/b.kit. Nothing happens
     * when the source is missing.
     */
    protected void renameFile(String oldPath, String newName) {
        File src = new File(oldPath);
        File dst = new File(src.getParent(), newName + "." + extension);

        if(src.exists()) {
            src.renameTo(dst);
        }
    }

    protected byte[] readEntryBytes(ItemState state) {
        // Returns null when the state is not selected or reading fails. Kind 2 is opened from the
        // app's assets, kind 1 as a file path, and other kinds fail the precondition.
        byte[] result = null;

        if (state.selected) {

            ByteArrayOutputStream output = null;
            InputStream input = null;

            try {

                if (state.kind == 2) {
                    input = getActivity().getAssets().open(state.path);
                } else {
                    Preconditions.checkArgument(state.kind == 1);
                    input = new FileInputStream(state.path);
                }

                // Starts at 8192 bytes and grows as the copy needs.
                output = new ByteArrayOutputStream(8192);

                FileUtils.copyStream(input, output);

                result = output.toByteArray();
            } catch (IOException e) {
                // unreadable entry: result stays null
            } finally {
                // Both streams are closed even after a failed read, and errors while closing are
                // dropped.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return result;
    }

    protected void showDeleteDialog() {
        ItemState item = entryAt(selectedPosition);

        if(item.selected) {
            // Same kind 1 rule as rename, since assets cannot be deleted.
            if(item.kind == 1) {
                String name = item.label;
                Bundle bundle = new Bundle();
                bundle.putString("what", "confirmDeleteItem");
                // The path goes back to deleteFile through "name" when the user confirms.
                bundle.putString("name", item.path);
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                        null,
                        getTag(),
                        name + " will be deleted.",
                        "Continue", "Cancel",
                        bundle);
                confirmDialog.show(getFragmentManager(), "dialogConfirm");
            }
        }
    }

    public void reload() {
        // Called after a rename, save or delete so the listing shows the change.
        engine.refresh();
    }
}
