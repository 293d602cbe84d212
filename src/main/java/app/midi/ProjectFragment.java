/*
 * Lets the user pick a project. The load button reads no bytes: it returns the entry's prefixed
 * path to the calling activity as the "result" extra with RESULT_OK, then finishes. Otherwise only
 * rename and delete are handled, since this fragment has no save. The browser offers a factory
 * asset root and a user projects folder.
 */
package app.midi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppContext;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.browser.ItemState;
import com.sellavo.seqvence.editors.browser.ProBrowserEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BrowserFragment {

    @Override
    public void onTextEntered(String text, Bundle parameters) {
        // Only rename results are handled here.
        if(parameters.getString("what").equals("renameItem")) {
            renameFile(parameters.getString("oldName"), text);
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.btnLoad) {
            int position = listView.getPositionForView(v);

            if(position != -1) {
                if (adapter != null) {

                    ItemState item = entryAt(position);

                    // The entry's kind goes into the prefix, so the receiver can tell an asset
                    // from a file.
                    String uri = FileUtils.addPrefix(item.kind, item.path);

                    Intent result = new Intent();
                    result.putExtra("result", uri);
                    // The URI goes to the activity that started this one, which then closes.
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setItemNoun("project", "projects");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String ext = "prj";
        setExtension(ext);

        List<String> extensions = new ArrayList<>();
        extensions.add(ext);

        SparseArray<Integer> icons = new SparseArray<>();

        icons.put(2, R.drawable.ic_folder_open_black_24dp);
        icons.put(3, R.drawable.ic_keyboard_arrow_up_black_24dp);
        icons.put(4, R.drawable.ic_folder_open_black_24dp);

        final String prefix = "files7cffee04b571/Presets/Projects";

        File file = StorageUtils.getStorageDir(getActivity());

        // The user folder, also used as rootDir for renames.
        String root = file.getAbsolutePath() + File.separator + "preset_projects";

        setRootDir(root);

        List<BrowserItem> roots = new ArrayList<>();

        displayNames.put(prefix, "Factory projects");
        roots.add(new BrowserItem("Factory projects", prefix, 4));

        displayNames.put(root, "User projects");
        roots.add(new BrowserItem("User projects", root, 4));

        boolean hasPurchase = AppContext.getInstance().store.isPro();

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

    @Override
    public void onConfirm(Bundle parameters) {
        // Delete is the only confirmation this fragment asks for.
        if(parameters.getString("what").equals("confirmDeleteItem")) {
            deleteFile(parameters.getString("name"));
            reload();
        }
    }

    @Override
    public void onCancel(Bundle parameters) {
    }
}
