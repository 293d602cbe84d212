/*
 * Sets a track's timeline end to a whole number of bars, converting with the song's ticks per bar,
 * and on undo restores the bar count read when execute last ran. Both directions send the same
 * three notifications and show a short toast naming the length.
 */
package app.sequencer.edit;

import android.content.Context;
import android.widget.Toast;
import app.util.codec.TimeSignature;
import app.sequence.Sequencer;
import app.sequence.Track;

public class ChangePatternLength extends Action {

    private int previousLength;
    private Track track;
    private Sequencer song;
    private int newLength;
    Context context;

    public ChangePatternLength(Track track, Sequencer song, int newLength, Context context) {
        super(400);
        this.track = track;
        this.song = song;
        this.newLength = newLength;
        this.context = context;
    }

    @Override
    public void execute() {
        TimeSignature config = song.getTiming();
        // Integer division drops any part bar: an end of 1000 ticks at 384 ticks per bar records
        // 2, so undo sets 768.
        previousLength = track.timeline.getEndTime() / config.ticksPerBar;
        track.timeline.setEndTime(newLength * config.ticksPerBar);
        song.notifyListeners(4, null, null);
        track.notifyListeners(1, null, null);
        song.notifyListeners(5, null, null);
        // A length of 1 reads "1 bar"; any other value gets "bars".
        Toast.makeText(context, "Pattern length is set to " + newLength +
                " bar" + (newLength == 1 ? "" : "s"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void undo() {
        TimeSignature config = song.getTiming();
        track.timeline.setEndTime(config.ticksPerBar * previousLength);
        song.notifyListeners(4, null, null);
        track.notifyListeners(1, null, null);
        song.notifyListeners(5, null, null);
        Toast.makeText(context, "Pattern length is restored to " + previousLength +
                " bar" + (previousLength == 1 ? "" : "s"), Toast.LENGTH_SHORT).show();
    }
}
