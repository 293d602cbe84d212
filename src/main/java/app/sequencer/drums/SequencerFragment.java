/*
 * Abstract base for sequencer editor fragments that reacts to notifications from playback and from
 * a note queue. A playback change refreshes the options menu and turns a radial progress indicator
 * in the toolbar on or off. A note queue batch marks the column of its reference note on the grid,
 * and updates the progress indicator when that note sits in the first column. It also passes the
 * notes accepted by the subclass's event filter to onNotesSelected. Column starts come from the
 * columns list, which findColumnStart expects sorted by start, the order collectEventsForTrack
 * produces.
 */
package app.sequencer.drums;

import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.FrameLayout;

import app.ui.NoteQueue;
import app.util.codec.Preconditions;
import app.data.EventBase;
import app.data.PlayEvent;
import app.listeners.EventListener;
import app.observer.Observable;
import app.sequence.Config;
import app.sequence.Sequencer;
import app.sequence.Track;
import app.sequence.TrackList;
import app.component.ui.DialogFactory;
import app.seq.events.EventListUtils;
import app.util.NoteUtils;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.view.GridLevel;
import com.sellavo.seqvence.editors.view.RadialProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

abstract public class SequencerFragment extends BaseSequencerFragment {
    protected TrackList session;
    protected DialogFactory dialogFactory;
    protected Track sequencerState;
    protected Config projectSettings;
    protected Sequencer project;
    protected app.sequencer.Sequencer playback;
    protected NoteQueue noteQueue;
    protected GridLevel gridLevel;

    /**
     * Reused for every note queue batch and cleared before each filter pass.
     */
    private List<EventBase> selectedNotes = new ArrayList<>(32);
    /**
     * Ranges whose starts act as column starts in mode 1; they must be sorted ascending by start
     * for findColumnStart.
     */
    protected List<EventListUtils.RangeSpec> columns = new ArrayList<>();

    // start of the last column that begins at or before ppq, -1 if none
    private int findColumnStart(int ppq) {
        // Stops at the first start past ppq, so starts 0, 384, 768 with ppq 500 give 384. A ppq
        // below every start, or an empty list, gives -1.
        int result = -1;
        Iterator<EventListUtils.RangeSpec> it = columns.iterator();
        while (it.hasNext()) {
            int pos = it.next().start;
            if (ppq < pos) {
                break;
            } else {
                result = pos;
            }
        }

        return result;
    }

    /**
     * Subclass hook that decides which queued events count as selected notes.
     */
    protected abstract EventListener getEventFilter();

    /**
     * Called only with a non-empty list. The list is the shared selectedNotes buffer, which is
     * cleared on the next batch.
     */
    protected abstract void onNotesSelected(List<EventBase> notes);

    protected void collectEventsForTrack(final Sequencer project,
                                         int instrumentId, int patternLocalIndex,
                                         List<EventListUtils.RangeSpec> output) {
        // collect play events (type 32) of the given instrument pattern, sorted by start
        output.clear();

        // Scans every timeline entry of pattern 301. Only entries matching both the instrument id
        // and the local pattern index become ranges, each holding its tick, its track and that
        // track's channel index.
        for (EventBase ev : project.getPattern(301).timeline.getEntries()) {
            if (ev.eventType == 32) {
                PlayEvent play = (PlayEvent) ev;
                if (instrumentId == play.instrumentId &&
                        patternLocalIndex == play.patternIndex) {
                    final int index = project.getChannel(play.track).getIndex();
                    EventListUtils.RangeSpec spec = new EventListUtils.RangeSpec(
                            play.ppq, play.track, index);
                    output.add(spec);
                }
            }
        }
        // Explicit three-way comparison by start; Collections.sort is stable, so ranges with the
        // same start keep their timeline order.
        Collections.sort(output, new Comparator<EventListUtils.RangeSpec>() {
            @Override
            public int compare(EventListUtils.RangeSpec lhs, EventListUtils.RangeSpec rhs) {
                return lhs.start < rhs.start ? -1 : (lhs.start == rhs.start ? 0 : 1);
            }
        });
    }


    private void updateMarkedColumn(List<EventBase> data) {
        // update index of active column
        EventBase ev = NoteUtils.findReference(data);
        if (ev != null) {
            // find current column using ev.ppq property
            int columnStart = 0;
            // Outside mode 1 the column start stays 0, so the shift is counted from tick 0. In
            // mode 1, a note before every column start gives -1 and leaves the marked column
            // unchanged.
            if (projectSettings.getMode() == 1) {
                columnStart = findColumnStart(ev.ppq);
            }

            if (columnStart != -1) {
                // Offset from the column start in units of gridLevel.ticksPerColumn, e.g. ppq 500, start 384
                // and ticksPerColumn 16 give 7.
                int columnShift = (ev.ppq - columnStart) / gridLevel.ticksPerColumn;

                sequencerView.setMarkedColumn(columnShift);

                if (columnShift == 0) {
                    // update progress bar for the first column
                    double positionInPpq = playback.getPosition();
                    // For the first column, the playback tick is turned into milliseconds: 60 /
                    // bpm is seconds per beat, which is divided by ticks per beat and scaled by
                    // 1000. At 120 bpm, 96 ticks per beat and position 48, this gives 0.5 / 96 *
                    // 1000 * 48 = 250.
                    double beatTimeInMs = 60.0 / project.getBpm();
                    double sampleRatio = project.getTiming().ticksPerBeat;
                    double positionInMs = (beatTimeInMs / sampleRatio) * 1000.0 * positionInPpq;

                    RadialProgress progress = getOrCreateProgress();
                    if (progress != null) {
                        progress.setProgress((int) positionInMs);
                    }
                }
            }
        }
    }

    /**
     * Looks up the progress view by id in the toolbar placeholder. If it is absent, a new 24dp
     * square view with an 8dp left margin is added under the same id, so later lookups and
     * removeProgress find it. Requires an attached activity whose toolbar holds the placeholder.
     */
    protected RadialProgress getOrCreateProgress() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        FrameLayout parent = toolbar.findViewById(R.id.placeholderToolbarContent);
        RadialProgress progress = parent.findViewById(R.id.radialProgress);
        if (progress == null) {
            progress = new RadialProgress(getActivity());
            progress.setId(R.id.radialProgress);

            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    24.0f,
                    getResources().getDisplayMetrics());

            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    8.0f,
                    getResources().getDisplayMetrics());

            FrameLayout.LayoutParams strut = new FrameLayout.LayoutParams(
                    size, size);
            strut.leftMargin = margin;
            parent.addView(progress, strut);
        }

        return progress;
    }

    /**
     * Removes the indicator if present; the next getOrCreateProgress call then creates a new one.
     */
    protected void removeProgress() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        FrameLayout parent = toolbar.findViewById(R.id.placeholderToolbarContent);
        RadialProgress progress = parent.findViewById(R.id.radialProgress);
        if (progress != null) {
            parent.removeView(progress);
        }
    }

    /**
     * Playback mode 1 activates the indicator and mode 0 deactivates it; any other mode fails the
     * precondition check. Calling this creates the indicator if it is not there yet.
     */
    protected void updateProgressActive() {
        RadialProgress progress = getOrCreateProgress();
        if (progress != null) {

            if (playback.getMode() == 1) {
                progress.setActive(true);
            } else if (playback.getMode() == 0) {
                progress.setActive(false);
            } else {
                Preconditions.check(false);
            }
        }
    }


    //===========================================================================================
    //========================Listener callback==================================================

    @Override
    public void onChanged(Observable sender, int action, Object args) {
        super.onChanged(sender, action, args);

        if (playback == sender) {
            // Bit 2 is the action that handlePlayToggleItem sends after play or pause.
            if ((action & 2) != 0) {
                getActivity().invalidateOptionsMenu();
                updateProgressActive();
            }
            if ((action & 4) != 0) {
                // play position changes need no update here
            }
        } else if (noteQueue == sender &&
                action == 1) {
            // For the note queue, action 1 must carry a List<EventBase> as args.
            List<EventBase> data = (List<EventBase>) args;

            updateMarkedColumn(data);

            // update selection
            selectedNotes.clear();
            // Fills selectedNotes from this batch using the subclass filter.
            getEventFilter().filterEvents(data, selectedNotes);
            if (!selectedNotes.isEmpty()) {
                onNotesSelected(selectedNotes);
            }
        }
    }

    //===========================================================================================
}
