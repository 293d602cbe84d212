/*
 * Adds load, save and new to the browser for presets whose content lives in app state. The row
 * button reads the entry's bytes and passes them with the file extension to the subclass's
 * applyBytes. The Save menu item asks for a name, asks again before overwriting, and writes
 * serializeContent() to the user root. Dialog results come back through onTextEntered and
 * onConfirm and are routed by the bundle's "what" string.
 */
package app.midi;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.seq.dialogs.ConfirmDialog;
import app.seq.dialogs.TextInputDialog;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.browser.ItemState;

import java.io.File;

public abstract class PresetFragment extends BrowserFragment {
    /**
     * The entry being applied, so applyBytes can tell where its data came from.
     */
    protected ItemState loadedItem;

    protected abstract void applyBytes(byte[] data, String extension);
    protected abstract byte[] serializeContent();
    protected abstract void createNew();

    protected void saveFile(String name) {
        // Example: with rootDir "/s/preset_seq_drums" and extension "mid", the name "groove" is
        // written to "/s/preset_seq_drums/groove.mid".
        byte[] data = serializeContent();
        String filePath = filePath(name);
        FileUtils.writeBytes(filePath, data);
    }

    protected void onNewCreated() {
        // Runs only from a "confirmNew" confirmation, which then finishes the activity.
        createNew();
        Toast.makeText(getActivity(), "New " + itemNoun + " created.", Toast.LENGTH_SHORT).show();
    }

    protected void showSaveDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("what", "saveItem");
        TextInputDialog dialog = TextInputDialog.newInstance(
                "Enter " + itemNoun + " name",
                getTag(),
                "", bundle);
        dialog.show(getFragmentManager(), "dialogEnterName");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btnLoad) {
            // Finds the row that holds the clicked button. ListView gives -1 when the view is not
            // in the list.
            int position = listView.getPositionForView(v);

            if(position != -1) {
                if (adapter != null) {

                    // Ad rows give an unselected state, so readEntryBytes returns null and nothing
                    // is loaded.
                    ItemState item = entryAt(position);

                    byte[] data = readEntryBytes(item);

                    String ext = FileUtils.getFileExtension(item.path);

                    if(data != null) {

                        // Set before applyBytes because DrumKitFragment reads its kind and path to
                        // resolve sample names.
                        loadedItem = item;
                        applyBytes(data, ext);

                        // Example: the label "a.kit" gives the toast "a loaded.".
                        String name = FileUtils.stripExtension(item.label);

                        Toast.makeText(getActivity(), name + " loaded.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_presets_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item other than Save, so other handlers still get them.
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_save) {
            showSaveDialog();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTextEntered(String text, Bundle parameters) {
        // Every dialog bundle must carry "what", or equals is called on null.
        if(parameters.getString("what").equals("renameItem")) {
            renameFile(parameters.getString("oldName"), text);
            reload();
        } else
        if(parameters.getString("what").equals("saveItem")) {

            String filePath = filePath(text);

            File file = new File(filePath);

            // Only the bare name goes into the bundle, and saveFile builds the path again after
            // confirmation.
            if(file.exists()) {

                Bundle bundle = new Bundle();
                bundle.putString("what", "confirmOverwriteItem");
                bundle.putString("name", text);
                ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                        null,
                        getTag(),
                        capitalize(itemNoun) + " with this name already exists.",
                        "Overwrite", "Cancel",
                        bundle);
                confirmDialog.show(getFragmentManager(), "dialogConfirm");
            } else {
                saveFile(text);
                reload();
            }
        }
    }

    @Override
    public void onConfirm(Bundle parameters) {

        // On delete confirmation, "name" holds the full path set by showDeleteDialog, not a bare
        // name.
        if(parameters.getString("what").equals("confirmOverwriteItem")) {
            saveFile(parameters.getString("name"));
            reload();
        } else {
            if (parameters.getString("what").equals("confirmDeleteItem")) {
                deleteFile(parameters.getString("name"));
                reload();
            } else
            if (parameters.getString("what").equals("confirmNew")) {
                onNewCreated();
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCancel(Bundle parameters) {

    }
}
