/*
 * Lets the user choose a time signature with three number pickers whose values are indices into
 * fixed numerator, denominator and subdivision arrays. The Apply button shows only while the
 * picked signature differs from the project's, and this is rechecked on every picker change and
 * after a common-signature choice. Apply asks for confirmation; on confirm, the picked values go
 * into the activity result under num, denom and subdiv, and the activity finishes. The fragment
 * itself never changes the project, and the picked values survive recreation through the saved
 * instance state.
 */
package app.ui.timesignature;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import app.util.codec.TimeSignature;
import app.core.AppContext;
import app.sequence.Sequencer;
import app.seq.dialogs.ChoiceListDialog;
import app.seq.dialogs.ConfirmDialog;

import com.sellavo.seqvence.R;

public class TimeSignatureFragment extends Fragment implements View.OnClickListener,
        ChoiceListDialog.ChoiceListener, NumberPicker.OnValueChangeListener,
        ConfirmDialog.ConfirmListener {
    private Sequencer project;
    private NumberPicker numeratorPicker;
    private NumberPicker denominatorPicker;
    private NumberPicker subdivisionPicker;
    /**
     * Picker positions index these arrays, so a timing value not listed here cannot be shown.
     */
    private final int[] numerators = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private final int[] denominators = {4, 8};
    private final int[] subdivisions = {2, 3, 4};

    /**
     * Linear search that returns -1 when the value is absent.
     */
    private int indexOf(final int[] array, final int value) {
        for (int i = 0; i < array.length; ++i)
            if (array[i] == value) return i;

        return -1;
    }

    // return timing configuration according to pickers state
    private TimeSignature currentTimeSignature() {
        // Maps picker positions back to values; positions 2, 1, 0 give 4/8 with subdivision 2.
        int numPos = numeratorPicker.getValue();
        int denomPos = denominatorPicker.getValue();
        int subdivPos = subdivisionPicker.getValue();
        int num = numerators[numPos];
        int denom = denominators[denomPos];
        int subdiv = subdivisions[subdivPos];
        TimeSignature result = new TimeSignature(num, denom, subdiv);
        return result;
    }

    private void updateApplyButton() {
        TimeSignature newTiming = currentTimeSignature();
        int v = View.VISIBLE;
        if (newTiming.equals(project.getTiming())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout. Before the view
            // exists, getView is null and nothing changes.
            v = View.INVISIBLE;
        }

        View thisView = getView();
        if (thisView != null) {
            Button button = thisView.findViewById(R.id.btnApply);
            if (button != null) button.setVisibility(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set the pickers, so the first check sees the initial values.
        updateApplyButton();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCommonSignatures) {
            //pick a common signature
            String[] signatures = getResources().getStringArray(R.array.common_signatures);

            Bundle args = new Bundle();
            // The 'what' key marks the request so that onChoiceSelected handles only this choice;
            // the dialog is given this fragment's tag.
            args.putString("what", "chooseCommonSignature");
            ChoiceListDialog.newInstance("Common Signatures", getTag(),
                    signatures,
                    args).show(getFragmentManager(), "dlgChooseSignature");
        } else if (view.getId() == R.id.btnApply) {
            //apply time signature to project
            Bundle args = new Bundle();
            // Checked again in onConfirm.
            args.putString("what", "confirmTimeSignature");

            ConfirmDialog.newInstance(null, getTag(), "Project will reset.",
                    "Continue", "Cancel",
                    args).show(getFragmentManager(), "dialogConfirm");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the signatures table that onChoiceSelected indexes.
        initSignatures();

        View view = inflater.inflate(R.layout.fragment_project_settings, container, false);

        view.findViewById(R.id.btnCommonSignatures).setOnClickListener(this);

        numeratorPicker = view.findViewById(R.id.pickerNumerator);
        denominatorPicker = view.findViewById(R.id.pickerDenominator);
        subdivisionPicker = view.findViewById(R.id.pickerSubdivision);

        numeratorPicker.setOnValueChangedListener(this);
        denominatorPicker.setOnValueChangedListener(this);
        subdivisionPicker.setOnValueChangedListener(this);

        //fill number pickers with content
        String[] components;

        components = new String[numerators.length];
        for (int i = 0; i < components.length; ++i)
            components[i] = String.valueOf(numerators[i]);

        // The displayed strings cover positions 0 to length - 1, one per array entry, so each
        // picker value is an index into its array.
        numeratorPicker.setMaxValue(components.length - 1);
        numeratorPicker.setDisplayedValues(components);

        components = new String[denominators.length];
        for (int i = 0; i < components.length; ++i)
            components[i] = String.valueOf(denominators[i]);

        denominatorPicker.setMaxValue(components.length - 1);
        denominatorPicker.setDisplayedValues(components);

        components = new String[subdivisions.length];
        for (int i = 0; i < components.length; ++i)
            components[i] = String.valueOf(subdivisions[i]);

        subdivisionPicker.setMaxValue(components.length - 1);
        subdivisionPicker.setDisplayedValues(components);

        Button button = view.findViewById(R.id.btnApply);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // field initialization

        project = AppContext.getInstance().model;

        // project must be set before this branch reads its timing. A fresh start shows the
        // project's signature, and a recreation shows the saved picks, falling back to the project
        // value for any missing key.
        if (savedInstanceState == null) {
            //update pickers from the project's time signature
            TimeSignature timing = project.getTiming();
            setPickerValues(timing.numerator, timing.denominator,
                    timing.subdivision);
        } else {
            //restoring from saved state
            TimeSignature timing = project.getTiming();
            int numerator = savedInstanceState.getInt("num", timing.numerator);
            int denominator = savedInstanceState.getInt("denom", timing.denominator);
            int subdivision = savedInstanceState.getInt("subdiv", timing.subdivision);

            setPickerValues(numerator, denominator, subdivision);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values rather than picker positions; onCreateView maps them back to positions.
        TimeSignature timing = currentTimeSignature();

        outState.putInt("num", timing.numerator);
        outState.putInt("denom", timing.denominator);
        outState.putInt("subdiv", timing.subdivision);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Any picker change rechecks whether Apply should be shown.
        updateApplyButton();
    }

    private void setPickerValues(int numerator, int denominator, int subdivision) {
        // Converts values to positions, so 5, 4, 4 give 3, 0, 2. If any value is not in its array,
        // none of the pickers move.
        int pos1 = indexOf(numerators, numerator);
        int pos2 = indexOf(denominators, denominator);
        int pos3 = indexOf(subdivisions, subdivision);

        if (pos1 == -1 || pos2 == -1 || pos3 == -1) return;

        numeratorPicker.setValue(pos1);
        denominatorPicker.setValue(pos2);
        subdivisionPicker.setValue(pos3);
    }

    /**
     * onChoiceSelected uses the dialog's choice position directly as an index into this table, so
     * its order must match the dialog's list.
     */
    private TimeSignature[] signatures;

    private void initSignatures() {
        signatures = new TimeSignature[6];
        signatures[0] = new TimeSignature(4, 4, 4);
        signatures[1] = new TimeSignature(4, 4, 3);
        signatures[2] = new TimeSignature(3, 4, 4);
        signatures[3] = new TimeSignature(6, 8, 2);
        signatures[4] = new TimeSignature(7, 8, 2);
        signatures[5] = new TimeSignature(9, 8, 2);
    }

    //implementation of choice list callback
    @Override
    public void onChoiceSelected(int choicePos, String dialogTag, Bundle args) {
        if (args.getString("what").equals("chooseCommonSignature")) {
            // Positions outside the table are ignored.
            if (choicePos >= 0 && choicePos < signatures.length) {
                TimeSignature timing = signatures[choicePos];
                setPickerValues(timing.numerator, timing.denominator,
                        timing.subdivision);

                updateApplyButton();
            }
        }
    }

    //implementation of ConfirmDialog callback
    @Override
    public void onConfirm(Bundle args) {
        if (args.getString("what").equals("confirmTimeSignature")) {
            TimeSignature timing = currentTimeSignature();
            // The values go back to the caller through the result intent, under the same keys used
            // for saved state.
            Intent result = new Intent();
            result.putExtra("num", timing.numerator);
            result.putExtra("denom", timing.denominator);
            result.putExtra("subdiv", timing.subdivision);

            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    /**
     * Cancel leaves the pickers and the project unchanged.
     */
    @Override
    public void onCancel(Bundle args) {
        // nothing to do
    }
}
