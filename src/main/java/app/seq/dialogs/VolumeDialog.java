/*
 * Shows a slider bound to the music stream's volume. It starts at the stream's maximum and current
 * volume, and each move the user makes is written to the stream at once, so Ok only closes the
 * dialog and nothing is undone.
 */
package app.seq.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

/**
 * The master volume. The app keeps no volume of its own, so this is the music stream's volume,
 * changed as the slider moves.
 */
public class VolumeDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        SeekBar slider = new SeekBar(getActivity());
        // The slider's range equals the stream's volume steps, so each progress value maps to
        // exactly one volume step.
        slider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        slider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves write the volume, so setting progress from code does not
                // change the stream.
                if (fromUser) {
                    // Flags 0 changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            // This interface needs both touch callbacks; the volume is already written on each
            // change.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Volume")
                .setView(slider)
                .setPositiveButton("Ok", null);
        return builder.create();
    }
}
