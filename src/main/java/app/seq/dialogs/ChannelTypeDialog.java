/*
 * Shows a titled list of channel types from a string-array resource and passes the tapped item's
 * index to a ChannelTypeListener. newInstance records the listener's fragment tag in the
 * arguments. On attach the listener is resolved once through findTarget, and onCreateDialog wires
 * each item tap to it.
 */
package app.seq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sellavo.seqvence.R;

public class ChannelTypeDialog extends BaseDialogFragment {

    ChannelTypeListener listener;

    public static ChannelTypeDialog newInstance(String fragmentName) {
        Bundle args = new Bundle();

        // With no name the key is left out, and findTarget then falls back to the hosting activity
        // as the listener.
        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        ChannelTypeDialog d = new ChannelTypeDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The null check stops the lookup from running twice when both onAttach overloads are
        // invoked for the same attach.
        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_channel_type)
                .setItems(R.array.track_types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based position in the track_types array and is passed on
                        // unchanged.
                        listener.onTypeSelected(which);
                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (listener == null) {
            this.listener = findTarget(activity, getArguments());
        }
    }

    public interface ChannelTypeListener {
        /**
         * Provides the list selection for the given dialog.
         *
         * @param which item index, 0 based.
         */
        public void onTypeSelected(int which);
    }


}
