/*
 * Exports the current pattern repeated 1, 2, 4 or 8 times. It adds a repeat spinner to the base
 * form and keeps that spinner's enablement in step with the engine state. On Export it computes a
 * tick length from the measure length and the chosen repeat count, then dispatches from tick 0.
 */
package app.export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import app.util.NoteUtils;

import com.sellavo.seqvence.R;

public class PatternExportFragment extends BaseExportFragment  {
    
    private Spinner repeatSpinner;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_export_pattern, container, false);
        
        super.bindViews(fragmentView);
        
        repeatSpinner = (Spinner) fragmentView.findViewById(R.id.spinnerRepeat);
        // Selection callbacks go to the base class's empty handlers, so choosing a repeat count
        // has no effect until Export.
        repeatSpinner.setOnItemSelectedListener(this);
        
        return fragmentView;
    }

    @Override
    protected void updateControls() {
        super.updateControls();
 
        // Computed the same way as in the base class, so the repeat controls lock together with
        // the shared ones.
        boolean isEnabled = exportTask.getStateIndex() == 0;
        getView().findViewById(R.id.labelRepeat).setEnabled(isEnabled);
        getView().findViewById(R.id.spinnerRepeat).setEnabled(isEnabled);
        getView().findViewById(R.id.labelTimes).setEnabled(isEnabled);
    }
    
    @Override
    protected void resetExportUi() {
        super.resetExportUi();
        
        // Positions must line up with the array in startExport; position 0 means a single pass.
        String[] repeats = {"1", "2", "4", "8"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, repeats);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(adapter);
        repeatSpinner.setSelection(0);
    }
    
    @Override
    protected void startExport() {
        if(exportTask.getStateIndex() == 0) {
            int repeatIndex = repeatSpinner.getSelectedItemPosition();
            // Maps the spinner position to a repeat count; position 2 gives 4.
            int repeat = new int[] {1, 2, 4, 8}[repeatIndex];

            // NoteUtils.setRepeat receives the same count before the length is taken from the
            // pattern.
            NoteUtils.setRepeat(pattern, repeat);
            // Export end tick, for example a 384-tick measure repeated 4 times gives 1536.
            int tick = pattern.getMeasureLength() * repeat;

            int formatId = getFormatId();
            String path = getOutputPath();
            if(path != null)
                exportTask.dispatch(0, tick, formatId, path);
            else
                Toast.makeText(getActivity(), "Cannot create export directory.", Toast.LENGTH_LONG).show();
        }
    }
}
