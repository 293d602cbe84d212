/*
 * Shared base for channel-strip fragments. onCreate fills in the audio engine, the playback
 * controller, the parent's channel selection and a subclass-made ChannelSource, and registers this
 * fragment as a listener on the controller and on the selection. Each field is set only while
 * still null, so a second onCreate on the same instance neither replaces them nor registers twice.
 * onResume sends event 1 on the selection, which the subclasses answer by refreshing their strips.
 * onDestroy removes both listeners.
 */
package app.ui.channels;

import android.app.Fragment;
import android.os.Bundle;

import app.core.AppContext;
import app.observer.Listener;
import app.ui.rows.ChannelSource;

import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.PlaybackController;
import com.sellavo.seqvence.editors.channels.ChannelSelectionHolder;
import com.sellavo.seqvence.editors.channels.ChannelSelectionSource;

public abstract class ChannelsBaseFragment extends Fragment implements Listener {
    protected AudioEngine audioEngine;
    protected PlaybackController mixer;
    protected ChannelSelectionHolder channelController;
    protected ChannelSource channelSource;

    protected abstract ChannelSource createChannelSource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (audioEngine == null) {
            audioEngine = AppContext.getInstance().soundGenerator;
        }
        if (mixer == null) {
            mixer = AppContext.getInstance().playbackController;
            mixer.addListener(this);
        }
        if (channelController == null) {
            // The parent fragment must implement ChannelSelectionSource, or this cast throws
            // ClassCastException.
            channelController = ((ChannelSelectionSource) getParentFragment()).getSelection();
            channelController.addListener(this);
        }
        if (channelSource == null) {
            // This runs inside super.onCreate, before any code a subclass puts after that call, so
            // createChannelSource must not rely on fields the subclass sets there.
            channelSource = createChannelSource();
        }
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having set both fields; removal mirrors the two addListener calls.
        channelController.removeListener(this);
        mixer.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        channelController.notifyListeners(1, null, null);
    }

}
