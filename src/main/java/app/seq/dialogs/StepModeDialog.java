/*
 * Shows the two step modes as a single-choice list and reports the picked mode to a listener.
 * newInstance stores an optional fragmentName and the current mode in the arguments; onAttach
 * resolves the listener from them once. Tapping an item reports the mode and closes the dialog, so
 * there is no Ok or Cancel button.
 */
package app.seq.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Picks what dragging a step edits: mode 1 its velocity, mode 2 its micro-timing.
 */
public class StepModeDialog extends BaseDialogFragment {

    private StepModeListener listener;

    public static StepModeDialog newInstance(String fragmentName, int mode) {
        Bundle args = new Bundle();

        // Without a fragmentName the activity becomes the listener.
        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        args.putInt("mode", mode);

        StepModeDialog d = new StepModeDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The lookup runs only while no listener is held, so re-attaching keeps the first one
        // found.
        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] modes = {"Velocity", "Micro timing"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Step mode")
                .setSingleChoiceItems(modes, getArguments().getInt("mode") - 1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Adding 1 turns the tapped index back into a mode, so index 1
                                // reports mode 2.
                                listener.onStepModeChosen(which + 1);
                                // A single-choice list does not close on a tap by itself, so the
                                // dialog is dismissed here.
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }

    public interface StepModeListener {
        void onStepModeChosen(int selected);
    }
}
