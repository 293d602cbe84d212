/*
 * Exports a range of the song given as 1-based bar numbers in two text fields. On reset, the
 * fields are filled from the player's loop bounds converted from ticks to bars using the model's
 * ticksPerBar. On Export the bars are converted back to ticks and dispatched with the chosen
 * format and path. The start and stop fields are locked along with the shared controls while the
 * engine is busy.
 */
package app.export;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.core.AppContext;
import app.util.codec.TimeSignature;

import com.sellavo.seqvence.R;

public class SongExportFragment extends BaseExportFragment  {
    
    protected EditText startEdit;
    protected EditText stopEdit;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_export_song, container, false);
        
        super.bindViews(fragmentView);
        
        startEdit = (EditText) fragmentView.findViewById(R.id.editStart);
        stopEdit = (EditText) fragmentView.findViewById(R.id.editStop);
        
        return fragmentView;
    }

    @Override
    protected void updateControls() {
        super.updateControls();

        boolean isEnabled = exportTask.getStateIndex() == 0;
        // Locks the bar range with the shared controls while the engine state is not 0.
        getView().findViewById(R.id.labelStart).setEnabled(isEnabled);
        getView().findViewById(R.id.editStart).setEnabled(isEnabled);
        getView().findViewById(R.id.labelStop).setEnabled(isEnabled);
        getView().findViewById(R.id.editStop).setEnabled(isEnabled);
    }
    
    @Override
    protected void resetExportUi() {
        super.resetExportUi();

        // Taken from the shared model so that bars are counted with the same ticksPerBar that
        // startExport uses.
        TimeSignature config = AppContext.getInstance().model.getTiming();
        // Converts the loop start tick to a 1-based bar. For example, with 96 ticks per bar, tick
        // 0 shows as bar 1 and tick 192 as bar 3.
        int loopStart = player.getLoopStart() / config.ticksPerBar + 1;
        // The stop bar is not offset, so a loop ending at tick 384 shows as bar 4; integer
        // division drops a partial bar.
        int loopStop = player.getLoopEnd() / config.ticksPerBar;

        startEdit.setText(String.valueOf(loopStart));
        stopEdit.setText(String.valueOf(loopStop));
    }
    
    @Override
    protected void startExport() {
        // Ignored unless the engine is in state 0, so a second tap during an export does nothing.
        if(exportTask.getStateIndex() == 0) {
            TimeSignature config = AppContext.getInstance().model.getTiming();
            // Inverse of resetExportUi: start bar 1 becomes tick 0, and stop bar 4 becomes 4 *
            // ticksPerBar. Empty or non-numeric text is reported and nothing is exported.
            int loopStart;
            int loopStop;
            try {
                loopStart = (Integer.parseInt(startEdit.getText().toString()) - 1)
                            * config.ticksPerBar;
                loopStop = Integer.parseInt(stopEdit.getText().toString())
                            * config.ticksPerBar;
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "Enter the start and stop bars.", Toast.LENGTH_LONG).show();
                return;
            }
            int formatId = getFormatId();
            String path = getOutputPath();

            // A null path means the export directory does not exist, so the user is told and
            // nothing is dispatched.
            if (path != null)
                exportTask.dispatch(loopStart, loopStop, formatId, path);
            else
                Toast.makeText(getActivity(), "Cannot create export directory.", Toast.LENGTH_LONG).show();
        }
    }
}
