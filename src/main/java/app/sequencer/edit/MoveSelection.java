/*
 * Shifts every event found at the selected keys by the time and pitch offsets, with no note-on and
 * note-off pairing, and shifts the same objects back on undo. Both directions report the keys
 * being left and the moved events to listeners.
 */
package app.sequencer.edit;

import static app.util.codec.Preconditions.require;

import app.data.EventBase;
import app.seq.events.EventListUtils;
import app.seq.events.EventRemovalRequest;
import java.util.ArrayList;
import java.util.List;

public class MoveSelection extends SelectionAction {

    private List<EventBase> movedNotes = new ArrayList<>();

    private List<EventListUtils.EventKey> originalPoints = new ArrayList<>();

    public MoveSelection() {
        super(3);
    }

    @Override
    public void execute() {
        movedNotes.clear();
        originalPoints.clear();
        // Any event found at a key is moved, whatever its type.
        EventListUtils.findEvents(view.timeline, points, movedNotes);
        for (EventBase e : movedNotes) {
            e.ppq += timeOffset;
            e.track += pitchOffset;
        }
        // Entries are re-sorted only when the ppq changed. All moved events are taken out before
        // any goes back, so none is placed against another one that has already been shifted.
        if (timeOffset != 0) {
            view.timeline.getEntries().removeAll(movedNotes);
            for (EventBase e : movedNotes) {
                view.timeline.insertSorted(e);
            }
        }

        EventRemovalRequest removalRequest = new EventRemovalRequest(points, movedNotes);
        view.notifyListeners(4, removalRequest, null);
    }

    @Override
    public void undo() {
        // Undo refills originalPoints, so it must follow an execute that cleared it.
        require(originalPoints.isEmpty());
        for (EventBase e : movedNotes) {
            // The key is taken before subtracting, so it is the position being left: offset 48
            // moved (192, 5) to (240, 5), and undo records (240, 5) then returns to (192, 5).
            EventListUtils.EventKey k = new EventListUtils.EventKey(e.ppq, e.track);
            originalPoints.add(k);
            e.ppq -= timeOffset;
            e.track -= pitchOffset;
        }

        if (timeOffset != 0) {
            view.timeline.getEntries().removeAll(movedNotes);
            for (EventBase e : movedNotes) {
                view.timeline.insertSorted(e);
            }
        }
        EventRemovalRequest removalRequest = new EventRemovalRequest(originalPoints, movedNotes);
        view.notifyListeners(4, removalRequest, null);
    }
}
