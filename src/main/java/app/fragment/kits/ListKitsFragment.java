/*
 * Saves and restores sampler kits. The sampler state for kitId is captured from NativeApi and kept
 * in the store under destination 1. Loading sends the stored bytes back to the AudioEngine as a
 * SampleEvent. kitId comes from the fragment arguments under "destinationId" and is separate from
 * the store destination set in onCreate.
 */
package app.fragment.kits;

import android.os.Bundle;
import android.widget.Toast;

import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.NativeApi;

import app.core.AppContext;
import app.data.SampleEvent;
import app.util.codec.ByteBuffer2;

public class ListKitsFragment extends ListItemsFragment
{
    private AudioEngine audioEngine;
    private int         kitId;

    // ------------------------------------------------------------------------
    // загрузить указанный комплект

    @Override
    protected void loadItem(String name)
    {
        byte[]  data = getStore().load(getDestinationId(), name);
        if(data != null) {
            // Only an entry that was found is loaded. The event targets kitId and carries its own
            // copy of the stored bytes as raw data, with zero start and end offsets.
            SampleEvent event = new SampleEvent();
            event.index = kitId;
            event.flags = 1;
            event.startOffset = 0;
            event.endOffset = 0;
            event.hasRawData = true;
            event.rawData = new byte[data.length];
            System.arraycopy(data, 0, event.rawData, 0, data.length);
            audioEngine.addEvent(event);

            Toast.makeText(getActivity(), name + " loading...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void renameItem(String oldName, String newName)
    {
        getStore().rename(getDestinationId(), oldName, newName);
        Toast.makeText(getActivity(), oldName + " renamed to " + newName, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------------

    @Override
    protected void saveItem(String name)
    {
        ByteBuffer2  buffer = new ByteBuffer2();
        // getSamplerState fills the buffer, and its data array is stored as it is under the "drum
        // kit" label.
        NativeApi.getSamplerState(kitId, buffer);
        getStore().insert(getDestinationId(), name, "drum kit", buffer.data);
        Toast.makeText(getActivity(), name + " saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void overwriteItem(String name)
    {
        ByteBuffer2  buffer = new ByteBuffer2();
        // Same capture as saveItem, but it updates the existing row instead of inserting a new
        // one.
        NativeApi.getSamplerState(kitId, buffer);
        getStore().update(getDestinationId(), name, buffer.data);
        Toast.makeText(getActivity(), name + " updated", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void deleteItem(String name)
    {
        getStore().delete(getDestinationId(), name);
        Toast.makeText(getActivity(), name + " deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        audioEngine = AppContext.getInstance().soundGenerator;

        // Read after super.onActivityCreated, whose reloadItems needs only the store destination,
        // not kitId.
        kitId = getArguments().getInt("destinationId");

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setItemKind("kit");
        // Must be set here, before onActivityCreated lists the names for this destination.
        setDestinationId(1);
    }
}
