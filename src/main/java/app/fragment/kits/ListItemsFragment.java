/*
 * Shows the names stored in a CollectionStore for one destination id in a ListView, and lets the
 * user load, save, rename, overwrite or delete entries. The storage work itself is left to
 * subclasses through five abstract hooks. A subclass must call setDestinationId in onCreate,
 * because onActivityCreated creates the store and adapter and at once reloads the list through
 * getDestinationId. User actions open dialogs whose Bundle carries a "what" tag and the item name;
 * onTextEntered and onConfirm dispatch on that tag, call the matching hook, then reload the names
 * so the list mirrors the store.
 */
package app.fragment.kits;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.core.AppContext;
import app.seq.dialogs.ConfirmDialog;
import app.seq.dialogs.TextInputDialog;
import app.storage.CollectionStore;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;

import java.util.List;

public abstract class ListItemsFragment extends Fragment implements AdapterView.OnItemClickListener,
        TextInputDialog.TextInputListener, ConfirmDialog.ConfirmListener
{
    private ListView        listView;
    /**
     * Row index taken when the context menu opens and read later by rename and delete; -1 means
     * the menu was not opened on a list row.
     */
    private int             selectedPosition = -1;
    private CollectionStore store;
    /**
     * Kind and title are used in dialog texts; setItemKind keeps itemTitle as the capitalised form
     * of itemKind.
     */
    private String          itemKind = "topic";
    private String          itemTitle = "Topic";
    private ArrayAdapter<String> adapter;
    /**
     * Package-visible; -1 means unset and makes getDestinationId fail its precondition.
     */
    int             destinationId = -1;

    // ------------------------------------------------------------------------

    private void confirmDeleteItem()
    {
        // The name goes into the dialog's Bundle, so onConfirm deletes this exact entry even if
        // selectedPosition changes before the user answers.
        String  name = adapter.getItem(selectedPosition);

        Bundle  customData = new Bundle();
        customData.putString("what", "confirmDeleteItem");
        customData.putString("name", name);

        ConfirmDialog   dialog = ConfirmDialog.newInstance(null, "fragmentCollections",
                "Delete " + itemKind + " " + name + "?", "Delete", "Cancel", customData);
        dialog.show(getFragmentManager(), "dialogConfirmOverwrite");
    }

    private void showSaveDialog()
    {
        Bundle  customData = new Bundle();
        customData.putString("what", "saveItem");

        // Starts with empty text; the entered name comes back through onTextEntered with the
        // "saveItem" tag.
        TextInputDialog dialog = TextInputDialog.newInstance("Enter " + itemKind + " name", "fragmentCollections",
                "", customData);
        dialog.show(getFragmentManager(), "dialogEnterName");
    }

    private void reloadItems()
    {
        // Replaces the whole adapter contents with the current names for this destination, so it
        // can follow any store change without tracking individual rows.
        List<String>    list = store.getNames(getDestinationId());
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------

    protected CollectionStore getStore()
    {
        return store;
    }

    protected int getDestinationId()
    {
        // Every store call goes through here, so a subclass that never set the id is caught
        // instead of querying destination -1.
        Preconditions.check(destinationId != -1);
        return destinationId;
    }

    protected void setItemKind(String itemKind)
    {
        this.itemKind = itemKind;
        // Capitalises the first character, so "kit" becomes "Kit". The kind must not be empty,
        // because substring(0, 1) throws on an empty string.
        itemTitle = this.itemKind.substring(0, 1).toUpperCase() + this.itemKind.substring(1);
    }

    // ------------------------------------------------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Store and adapter are created here, after onCreateView has already assigned listView,
        // which setAdapter below needs.
        store = new CollectionStore(AppContext.getInstance().dbHelper);

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        listView.setAdapter(adapter);

        reloadItems();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
        case R.id.action_rename:
            showRenameDialog();
            break;
        case R.id.action_delete:
            confirmDeleteItem();
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, and the save action would never show.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            // The cast fails when the menu was not opened on an adapter row; then no items are
            // inflated and the position is reset to -1.
            AdapterView.AdapterContextMenuInfo  adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            selectedPosition = adapterContextMenuInfo.position;
            getActivity().getMenuInflater().inflate(R.menu.menu_fragment_collections_context, menu);
        } catch(ClassCastException ex) {
            selectedPosition = -1;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_fragment_collections_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View    fragmentView = inflater.inflate(R.layout.fragment_collections, container, false);

        listView = (ListView) fragmentView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // A long press on a row then calls onCreateContextMenu with that row's
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        return fragmentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only real rows are loaded; the hook receives the tapped name, not its position.
        if(position >= 0) {
            loadItem(adapter.getItem(position));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch(item.getItemId()) {
        case R.id.action_save:
            showSaveDialog();
            handled = true;
            break;
        }

        // Returning false for other ids leaves them to the activity or to other fragments.
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    protected void setDestinationId(int destinationId)
    {
        this.destinationId = destinationId;
    }

    private void showRenameDialog()
    {
        Bundle  customData = new Bundle();
        customData.putString("what", "renameItem");
        // The old name travels in the Bundle, so the rename applies to the row that was
        // long-pressed.
        customData.putString("oldName", adapter.getItem(selectedPosition));

        TextInputDialog dialog = TextInputDialog.newInstance("Rename " + itemKind + "?", "fragmentCollections",
                "", customData);
        dialog.show(getFragmentManager(), "dialogEnterKitName");
    }

    // ------------------------------------------------------------------------
    // interface TextInputDialog.TextInputListener

    @Override
    public void onTextEntered(String text, Bundle customData)
    {
        // Dispatch on the tag set when the dialog was built. A rename goes straight to the hook,
        // while a save first checks for an existing entry with the same name.
        if(customData.getString("what").equals("renameItem")) {

            String  oldName = customData.getString("oldName");
            renameItem(oldName, text);
            reloadItems();

        } else if(customData.getString("what").equals("saveItem")) {

            // An existing name is not saved yet: a ConfirmDialog tagged "confirmOverwriteItem" is
            // shown, and onConfirm later calls overwriteItem with that name.
            if(store.exists(getDestinationId(), text)) {

                Bundle  confirmData = new Bundle();
                confirmData.putString("what", "confirmOverwriteItem");
                confirmData.putString("name", text);

                ConfirmDialog   dialog = ConfirmDialog.newInstance(null, "fragmentCollections",
                        itemTitle + " with this name already exists. Overwrite?", "Overwrite", "Cancel", confirmData);
                dialog.show(getFragmentManager(), "dialogConfirmOverwrite");

            } else {
                // new name
                saveItem(text);
                reloadItems();
            }
        }
    }

    // ------------------------------------------------------------------------
    // interface ConfirmDialog.ConfirmListener

    @Override
    public void onConfirm(Bundle customData)
    {
        // Both confirmations carry the item name in their Bundle; each runs its hook and then
        // refreshes the list.
        if(customData.getString("what").equals("confirmOverwriteItem")) {
            // перезапись подтверждена
            String name = customData.getString("name");

            overwriteItem(name);
            reloadItems();

        } else if(customData.getString("what").equals("confirmDeleteItem")) {

            String name = customData.getString("name");
            deleteItem(name);
            reloadItems();
        }
    }

    @Override
    public void onCancel(Bundle customData)
    {
    }

    // ------------------------------------------------------------------------

    protected abstract void renameItem(String oldName, String newName);
    /**
     * The base class calls reloadItems after rename, save, overwrite and delete, so these hooks
     * only change the store and give feedback.
     */
    protected abstract void saveItem(String name);
    protected abstract void deleteItem(String name);
    protected abstract void overwriteItem(String name);
    /**
     * Called on a plain tap with the tapped name; no reload follows, since loading does not change
     * the stored names.
     */
    protected abstract void loadItem(String name);
}
