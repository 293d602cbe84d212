package app.seq.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import app.core.AppContext;
import app.sequence.Sequencer;

/**
 * Sets the song's tempo in whole bpm. The model then sends 3, on which the tracks screen shows the
 * new tempo in its menu; the player reads the tempo on every block.
 */
public class TempoDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Sequencer song = AppContext.getInstance().model;

        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(30);
        picker.setMaxValue(300);
        picker.setWrapSelectorWheel(false);
        picker.setValue((int) song.getBpm());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Tempo (bpm)")
                .setView(picker)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        song.setBpm(picker.getValue());
                        song.notifyListeners(3, null, null);
                    }
                })
                .setNegativeButton("Cancel", null);
        return builder.create();
    }
}
