/*
 * Changes the length of the patterns that selected play events refer to, by adding an offset to
 * each referenced track's end time; undo applies the negated offset.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.data.PlayEvent;
import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import app.sequence.Sequencer;
import app.sequence.Track;
import java.util.ArrayList;
import java.util.List;

public class ResizeClips extends Action {

    private Sequencer song;
    private PatternTrack pattern;
    private List<EventListUtils.EventKey> points;
    private int offset;

    public ResizeClips() {
        super(202);
    }

    private void shiftEvents(int offset) {
        List<EventBase> collected = new ArrayList<>();
        EventListUtils.findEvents(pattern.timeline, points, collected);
        for (EventBase e : collected) {
            // Every key must name a play event, whose instrument and pattern index pick the track
            // to resize.
            require(e.eventType == 32);
            PlayEvent pe = (PlayEvent)e;
            Track t = song.getInstrument(pe.instrumentId).getTrack(pe.patternIndex);
            // With an end of 1536 and offset 384 the track ends at 1920, and undo takes it back to
            // 1536; two keys naming the same pattern change it twice.
            int newEndTime = t.timeline.getEndTime() + offset;
            t.timeline.setEndTime(newEndTime);
            t.notifyListeners(6, null, null);
            song.getInstrument(pe.instrumentId).notifyListeners(
                    1, pe.patternIndex, null);
        }
    }

    public void setSong(Sequencer song) {
        this.song = song;
    }

    public void setPattern(PatternTrack pattern) {
        this.pattern = pattern;
    }

    public void setPoints(List<EventListUtils.EventKey> points) {
        this.points = points;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void execute() {
        shiftEvents(offset);
    }

    @Override
    public void undo() {
        shiftEvents(-offset);
    }
}
