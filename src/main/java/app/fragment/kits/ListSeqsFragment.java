/*
 * Saves and restores the timeline of one track from the app model, under store destination 2.
 * Saving serialises pattern.timeline with toBytes. Loading parses the stored bytes into a fresh
 * Timeline, swaps it into the track, and notifies the model and the track so their listeners
 * refresh.
 */
package app.fragment.kits;

import android.os.Bundle;
import android.widget.Toast;

import app.sequence.Track;
import app.sequence.Timeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.AppContext;

public class ListSeqsFragment extends ListItemsFragment
{
    private Track  pattern;

    @Override
    protected void deleteItem(String name)
    {
        getStore().delete(getDestinationId(), name);
        Toast.makeText(getActivity(), name + " deleted", Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------------

    @Override
    protected void renameItem(String oldName, String newName)
    {
        getStore().rename(getDestinationId(), oldName, newName);
        Toast.makeText(getActivity(), oldName + " renamed to " + newName, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void loadItem(String name)
    {
        byte[]  data = getStore().load(getDestinationId(), name);
        if(data != null) {
            // The stored bytes are read in little-endian order. Parsing into a new Timeline leaves
            // the current one in place until the assignment below.
            ByteBuffer  byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            Timeline    tmpDrumSeq = new Timeline();
            tmpDrumSeq.readFrom(byteBuffer);
            pattern.timeline = tmpDrumSeq;

            // Both the model and the track are notified after the swap, so listeners on either one
            // see the new timeline.
            AppContext.getInstance().model.notifyListeners(4, null, null);
            pattern.notifyListeners(1, null, null);

        }
        Toast.makeText(getActivity(), name + " loading...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void saveItem(String name)
    {
        byte[]  data = pattern.timeline.toBytes();
        getStore().insert(getDestinationId(), name, "drum sequence", data);
        Toast.makeText(getActivity(), name + " saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void overwriteItem(String name)
    {
        byte[]  data = pattern.timeline.toBytes();
        getStore().update(getDestinationId(), name, data);
        Toast.makeText(getActivity(), name + " updated", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        int setId = getArguments().getInt("set_id");
        int patternId = getArguments().getInt("pattern_id");
        // The track is looked up from the "set_id" and "pattern_id" arguments. Load and save need
        // it, and they run only on user actions after this point.
        pattern = AppContext.getInstance().model.getInstrument(setId).getTrack(patternId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setItemKind("sequence");
        // Set before onActivityCreated, which lists the names for this destination.
        setDestinationId(2);
    }
}
