/*
 * Builds the loop dialog in code from its arguments bundle: newInstance packs the mode, range and
 * picker bounds, onAttach finds the listener, and onCreateDialog lays out three mode buttons above
 * two measure pickers. Pressing Ok reports the checked mode and the range to the listener, while
 * Cancel reports nothing.
 */
package app.seq.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Loop mode and range of the song. Modes: 3 loops the measures from start to end (1-based, both
 * included), 4 loops the whole song, 5 plays once. The range pickers run from min to max.
 */
public class LoopSettingsDialog extends BaseDialogFragment {

    /**
     * Found in onAttach, which runs before onCreateDialog, so the Ok handler has it by the time it
     * can be pressed.
     */
    private LoopListener listener;

    public static LoopSettingsDialog newInstance(String fragmentName, int mode, int startMeasure,
                                                 int endMeasure, int min, int max) {
        Bundle args = new Bundle();

        // Without a fragmentName the activity becomes the listener.
        if (fragmentName != null) {
            args.putString("fragmentName", fragmentName);
        }

        // These keys are read back by onCreateDialog and createPicker; min and max bound both
        // pickers alike.
        args.putInt("mode", mode);
        args.putInt("start", startMeasure);
        args.putInt("end", endMeasure);
        args.putInt("min", min);
        args.putInt("max", max);

        LoopSettingsDialog d = new LoopSettingsDialog();
        d.setArguments(args);

        return d;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Found only once, so a listener already held is kept when the fragment attaches again.
        if (listener == null) {
            this.listener = findTarget(getActivity(), getArguments());
        }
    }

    private NumberPicker createPicker(int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(getArguments().getInt("min"));
        picker.setMaxValue(getArguments().getInt("max"));
        // Wrapping is turned off before setValue, so an out-of-range value is clamped rather than
        // wrapped: with min 1 and max 8, a start of 12 shows as 8.
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The radio button ids are the modes themselves.
        final RadioGroup modes = new RadioGroup(getActivity());
        String[] labels = {"Loop range", "Loop whole song", "No loop"};
        for (int i = 0; i < labels.length; ++i) {
            RadioButton button = new RadioButton(getActivity());
            // Ids 3, 4 and 5 follow the labels' order, so check(mode) selects the matching button
            // and getCheckedRadioButtonId gives the mode back unchanged.
            button.setId(3 + i);
            button.setText(labels[i]);
            modes.addView(button);
        }
        // Runs after all three buttons are added, since check looks the id up among the group's
        // children.
        modes.check(args.getInt("mode"));

        final NumberPicker startPicker = createPicker(args.getInt("start"));
        final NumberPicker endPicker = createPicker(args.getInt("end"));

        TextView fromLabel = new TextView(getActivity());
        fromLabel.setText("From");
        TextView toLabel = new TextView(getActivity());
        toLabel.setText("to");

        LinearLayout range = new LinearLayout(getActivity());
        range.addView(fromLabel);
        range.addView(startPicker);
        range.addView(toLabel);
        range.addView(endPicker);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(modes);
        layout.addView(range);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Loop settings")
                .setView(layout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A range picked backwards is taken in order.
                        int start = startPicker.getValue();
                        int end = endPicker.getValue();
                        // With start 7 and end 3 picked, the listener gets the checked mode with 3
                        // and 7.
                        listener.onLoopChanged(modes.getCheckedRadioButtonId(),
                                Math.min(start, end), Math.max(start, end));
                    }
                })
                .setNegativeButton("Cancel", null);
        return builder.create();
    }

    /**
     * Implemented by whatever onAttach found; it receives the values only when Ok is pressed.
     */
    public interface LoopListener {
        void onLoopChanged(int mode, int start, int end);
    }
}
