/*
 * Adds the parent editor's PaneState to the channel base, fetched after the base setup and only if
 * not yet set; the parent must be an EditorsFragment.
 */
package app.ui.channels;

import android.os.Bundle;

import com.sellavo.seqvence.editors.view.EditorsFragment;
import com.sellavo.seqvence.editors.view.PaneState;

public abstract class ChannelsViewFragment extends ChannelsBaseFragment {
    protected PaneState viewConfig = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewConfig == null) {
            viewConfig = ((EditorsFragment) getParentFragment()).getPaneState();
        }
    }
}
