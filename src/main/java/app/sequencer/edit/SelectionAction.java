/*
 * Holds the state shared by selection moves: the pattern, the keys of the selected events and the
 * offsets added to each event's ppq and track. The setters must be called before execute.
 */
package app.sequencer.edit;

import app.seq.events.EventListUtils;
import app.sequence.PatternTrack;
import java.util.List;

public abstract class SelectionAction extends Action {
    protected PatternTrack view;
    protected List<EventListUtils.EventKey> points;
    protected int timeOffset;
    protected int pitchOffset;

    public SelectionAction(int actionType) {
        super(actionType);
    }

    public void setView(PatternTrack view) {
        this.view = view;
    }

    public void setPitchOffset(int pitchOffset) {
        this.pitchOffset = pitchOffset;
    }

    public void setPoints(List<EventListUtils.EventKey> points) {
        this.points = points;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }
}
