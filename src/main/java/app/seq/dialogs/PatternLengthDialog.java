/*
 * Shows a number picker for the pattern length and hands the chosen value to a listener.
 * newInstance stores an optional fragmentName and the starting bars in the arguments; onAttach
 * resolves the listener from those arguments, and Ok passes the picker's value to onLengthChosen
 * while Cancel only closes.
 */
package app.seq.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

/**
 * Picks the pattern length in bars, 1 to 16, starting from the current length.
 */
public class PatternLengthDialog extends BaseDialogFragment {

    private PatternLengthListener listener;

    public static PatternLengthDialog newInstance(String fragmentName, int bars) {
        Bundle args = new Bundle();

        // Without a fragmentName the activity becomes the listener.
        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        args.putInt("bars", bars);

        PatternLengthDialog d = new PatternLengthDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The listener is looked up only while none is held, so a later attach keeps the one found
        // first.
        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        picker.setMaxValue(16);
        // With wrapping off, scrolling stops at 1 and 16 instead of jumping from one end to the
        // other.
        picker.setWrapSelectorWheel(false);
        // This is set after the range and wrap setting, so a stored bars outside 1 to 16 is
        // clamped; for example 20 shows as 16.
        picker.setValue(getArguments().getInt("bars"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pattern length (bars)")
                .setView(picker)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is read when Ok is pressed, so this is the value the user
                        // last scrolled to.
                        listener.onLengthChosen(picker.getValue());
                    }
                })
                .setNegativeButton("Cancel", null);
        return builder.create();
    }

    public interface PatternLengthListener {
        void onLengthChosen(int length);
    }
}
