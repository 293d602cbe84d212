/*
 * Edits a grid of clips, where each clip is a play event of type 32 on a track that references an
 * instrument and pattern index. Selected grid items are turned into tick and track keys by
 * NoteGeometry.addRects and passed to history actions for moving, resizing, removing, placing and
 * making clips unique. publishSelection and moveToTrack form a copy and paste pair through the
 * shared ConfigHolder. The first stores sorted clones of the events, and the second rebuilds them
 * as grid items to test where they fit. setSequence must be called before any method that reads
 * channels, instruments or pattern 301.
 */
package app.sequence.tool;

import android.graphics.Rect;

import app.data.EventBase;
import app.data.PlayEvent;
import app.sequence.Label;
import app.sequence.Params;
import app.sequence.Sequencer;
import app.sequence.Track;
import app.core.AppContext;
import app.sequence.Config;
import app.sequencer.edit.InsertEvents;
import app.sequencer.edit.MakeUnique;
import app.sequencer.edit.MoveSelection;
import app.sequencer.edit.PlaceClip;
import app.sequencer.edit.RemoveEvents;
import app.sequencer.edit.SelectionAction;
import app.sequencer.edit.ResizeClips;
import app.timeline.model.StringItem;
import app.timeline.model.TrackItem;
import app.seq.events.EventListUtils;
import app.seq.events.EventListUtils.EventKey;
import app.seq.touch.TouchInfo;
import app.config.value.ConfigHolder;
import app.config.value.ConfigValue;
import app.config.value.GroupListValue;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tool for selecting notes in the sequence.
 */
public class SelectTool extends EditTool {


   /**
    * Set by setSequence and read for channel types, instruments and pattern 301.
    */
   private Sequencer sequence;
   private app.sequencer.Sequencer player;

   @Override
   protected void commitMove() {
      ArrayList<EventKey> rects = new ArrayList<EventKey>();
      // Each selected item becomes a key of its column start tick and its row's track.
      NoteGeometry.addRects(getSession().getTouchInfo().getSelectedNotes(), getRowMapper(), rects, getGrid().getLevel().ticksPerColumn);

      SelectionAction changes = new MoveSelection();
      changes.setView(getSong());
      changes.setPoints(rects);
      // The column shift is converted to ticks, so dx 2 at 96 ticks per column moves by 192. The
      // row shift is turned into a pitch delta by the row mapper.
      changes.setTimeOffset(getDx() * getGrid().getLevel().ticksPerColumn);
      changes.setPitchOffset(getRowMapper().pitchDelta(getDy()));
      getHistory().executeAndRecord(changes);
   }

   @Override
   protected void commitStretch() {
      Preconditions.check(false);
      ArrayList<EventKey> rects = new ArrayList<EventKey>();
      NoteGeometry.addRects(getSession().getTouchInfo().getSelectedNotes(), getRowMapper(), rects, getGrid().getLevel().ticksPerColumn);
      // Resizes act on pattern 301 of sequence, with the column change converted to ticks.
      ResizeClips changes = new ResizeClips();
      changes.setSong(sequence);
      changes.setPattern(sequence.getPattern(301));
      changes.setPoints(rects);
      changes.setOffset(getDx() * getGrid().getLevel().ticksPerColumn);
      getHistory().executeAndRecord(changes);
   }

   /**
    * Stores sorted copies of the selected events in the shared holder, or clears it when nothing is selected.
    */
   public void publishSelection() {
      List<TrackItem> selected = getSession().getTouchInfo().getSelectedNotes();
      if (!selected.isEmpty()) {
         ArrayList<EventKey> eventKeys = new ArrayList<EventKey>();
         NoteGeometry.addRects(selected, getRowMapper(), eventKeys, getGrid().getLevel().ticksPerColumn);

         List<EventBase> notes = new ArrayList<EventBase>();
         // Clones the events found at the keys in the song timeline, leaving the timeline
         // unchanged.
         EventListUtils.cloneEvents(getSong().timeline, eventKeys, notes);
         // Sorting by ppq makes groups.get(0) the earliest event, which moveToTrack uses as its
         // anchor.
         Collections.sort(notes, EventBase.ppqComparator);
         Preconditions.check(notes.size() > 0);

         GroupListValue value = new GroupListValue();
         value.groups = notes;
         ConfigHolder.getInstance().setValue(value);
      } else {
         ConfigHolder.getInstance().setValue(null);
      }
   }

   /**
    * Maps the type of the channel under the single visible row to an instrument id, or -1 when there is no channel.
    */
   public int getRowInstrumentId() {
      Rect visible = getSession().getTouchInfo().getVisibleRect();
      Preconditions.check(isRectMode() && visible != null && visible.height() == 1);
      // The single visible row is mapped to its track before the channel lookup.
      int track = getRowMapper().rowToTrack(visible.top);
      int result = -1;
      Label label = sequence.getChannel(track);
      if (label != null) {
         // Channel types other than 0, 1 and 2 also give -1.
         switch (label.getType()) {
            case 0:
               result = 206;
               break;
            case 1:
               result = 201;
               break;
            case 2:
               result = 202;
               break;
         }
      }
      return result;
   }

   /**
    * Places copies of the held play events at the visible rect, skipping rows of another channel type
    * and places that overlap the current selection.
    */
   public void moveToTrack() {
      ConfigValue configValue = ConfigHolder.getInstance().getValue();
      // Held values of any type other than 2 are ignored, and a type 2 value is cast to
      // GroupListValue.
      if (configValue == null || configValue.getValueType() != 2) {
         return;
      }
      GroupListValue value = (GroupListValue)configValue;

      int currentStep = getSession().getTouchInfo().getVisibleRect().left;
      int currentRow = getSession().getTouchInfo().getVisibleRect().top;

      // Column shift that lands the earliest held event on the visible left column. With left 10,
      // first ppq 480 and 96 ticks per column, 10 - 5 gives 5. The integer division truncates.
      int targetStep = currentStep - value.groups.get(0).ppq / getGrid().getLevel().ticksPerColumn;
      // Items keep the order of value.groups, so index i below refers to the same event in both
      // lists.
      List<TrackItem> selectedNotes = buildNotes(value.groups, targetStep);

      int contents[] = new int[4];
      NoteGeometry.computeBounds(selectedNotes, true, contents);
      // Row shift that moves the topmost held row onto the visible top row; with top 4 and
      // smallest row 2 every item moves down 2 rows.
      int targetRow = currentRow - contents[1];

      List<TrackItem> fixedEvents = new ArrayList<TrackItem>();
      // The items already in the grid are the obstacles that placed items must not overlap.
      getModel().collectItems(fixedEvents);

      List<TrackItem> moved = new ArrayList<TrackItem>();
      List<EventBase> movedEvents = new ArrayList<EventBase>();
      for (int i = 0, n = selectedNotes.size(); i < n; ++i) {
         TrackItem selectedNote = selectedNotes.get(i);
         // The source track is read before groupIndex is shifted, and the destination track uses
         // the shifted row.
         int sourceTrack = getRowMapper().rowToTrack(selectedNote.groupIndex);
         int destTrack = getRowMapper().rowToTrack(selectedNote.groupIndex + targetRow);

         // Items whose destination row has no channel, or a channel of a different type, are
         // skipped. The source row must have a channel.
         if (sequence.getChannel(destTrack) == null) {
            continue;
         }
         if (sequence.getChannel(sourceTrack).getType() != sequence.getChannel(destTrack).getType()) {
            continue;
         }
         // Each item is tested alone against the existing grid items, so held items are not
         // checked against each other.
         moved.clear();
         selectedNote.groupIndex += targetRow;
         moved.add(selectedNote);
         if (!NoteGeometry.overlaps(moved, fixedEvents)) {
            EventBase source = value.groups.get(i);
            Preconditions.check(source != null);
            Preconditions.check(source.eventType == 32);
            EventBase target = source.clone();
            // The new tick is the original plus the column shift in ticks, so 480 + 5 * 96 gives
            // 960, column 10.
            target.ppq = source.ppq + targetStep * getGrid().getLevel().ticksPerColumn;
            target.track = destTrack;
            movedEvents.add(target);
         }
      }
      // Nothing is recorded when no held item fits.
      if (movedEvents.size() > 0) {
         InsertEvents changes = new InsertEvents();
         changes.setView(sequence.getPattern(301));
         changes.setNotes(movedEvents);
         getHistory().executeAndRecord(changes);
      }
   }


   /**
    * Pushes a point selection that removes the selected clips.
    */
   public void removeSelectedClips() {
      TouchInfo touchInfo = getSession().getTouchInfo();
      // At least one clip must be selected.
      Preconditions.check(touchInfo.getSelectedNotes().size() >= 1);

      List<EventKey> points = new ArrayList<>();
      for (TrackItem item : touchInfo.getSelectedNotes()) {
         // Keys use each item's column start tick.
         int step = item.itemIndex * getGrid().getLevel().ticksPerColumn;
         int index = getRowMapper().rowToTrack(item.groupIndex);
         // Every selected row must map to a track.
         Preconditions.check(index != -1);
         points.add(new EventKey(step, index));
      }
      RemoveEvents changes = new RemoveEvents();
      changes.setView(getSong());
      changes.setPoints(points);
      getHistory().executeAndRecord(changes);
   }

   /**
    * Resize note via visible rect.
    */
   public void resizeNote() {
      // Exactly one clip must be selected, and the visible rect must be a single row in rect mode.
      Preconditions.check(getSession().getTouchInfo().getSelectedNotes().size() == 1);
      Rect visible = getSession().getTouchInfo().getVisibleRect();
      Preconditions.check(isRectMode() && visible != null && visible.height() == 1);

      TrackItem item = getSession().getTouchInfo().getSelectedNotes().get(0);
      // Change in columns from the clip's current width to the visible width: a width of 6 over a
      // kind of 4 gives +2, which becomes 2 * ticksPerColumn ticks. updateMenuState offers
      // resizing only when this is nonzero.
      int delta = visible.width() - item.getKind();
      Preconditions.check(delta != 0);

      ArrayList<EventKey> rects = new ArrayList<EventKey>();
      NoteGeometry.addRects(getSession().getTouchInfo().getSelectedNotes(), getRowMapper(), rects, getGrid().getLevel().ticksPerColumn);
      ResizeClips changes = new ResizeClips();
      changes.setSong(sequence);
      changes.setPattern(sequence.getPattern(301));
      changes.setPoints(rects);
      changes.setOffset(delta * getGrid().getLevel().ticksPerColumn);
      getHistory().executeAndRecord(changes);
   }

   /**
    * Flips the song's loop: loop mode 5 (plays once) becomes 4 (loops the song), any other 5. The
    * player applies it on change 2.
    */
   public void toggleLoopMode() {
      Config transport = AppContext.getInstance().transport;
      transport.setLoopMode(transport.getLoopMode() == 5 ? 4 : 5);
      transport.notifyListeners(2, null, null);
   }

   public void setPlayer(app.sequencer.Sequencer player) {
      this.player = player;
   }

   /**
    * Pushes a MakeUnique action for the single selected clip.
    */
   public void makeUnique() {
      List<Params> clips = new ArrayList<>();
      // collectClips clears the list and fills one entry per selected item, and exactly one is
      // required here.
      collectClips(clips);
      Preconditions.check(clips.size() == 1);
      Params clip = clips.get(0);
      getHistory().executeAndRecord(new MakeUnique(sequence, clip.tick, clip.track, clip.instrumentId, clip.patternIndex));
   }

   public void setSequence(Sequencer sequence) {
      this.sequence = sequence;
   }

   public void collectClips(List<Params> targets) {
      TouchInfo touchInfo = getSession().getTouchInfo();
      // targets is replaced, not appended to. length is the referenced track's length in ticks.
      targets.clear();
      for (TrackItem item : touchInfo.getSelectedNotes()) {
         Params params = new Params();
         params.track = getRowMapper().rowToTrack(item.groupIndex);
         // Start tick of the item's column on the track of its row.
         params.tick = item.itemIndex * getGrid().getLevel().ticksPerColumn;
         // Collect play event
         ArrayList<EventBase> collected = new ArrayList<EventBase>();
         // Exactly one event must sit at that tick and track in pattern 301, and it must be a play
         // event.
         EventListUtils.collectAtPositionOnTrack(sequence.getPattern(301).timeline.getEntries(), params.tick, params.track, collected);
         Preconditions.check(collected.size() == 1);
         EventBase instance = collected.get(0);
         Preconditions.check(instance.eventType == 32);
         PlayEvent play = (PlayEvent)instance;
         params.instrumentId = play.instrumentId;
         params.patternIndex = play.patternIndex;
         // Length comes from the end time of the referenced instrument's track for that pattern
         // index.
         params.length = sequence.getInstrument(params.instrumentId).getTrack(params.patternIndex).timeline.getEndTime();
         targets.add(params);
      }
   }

   @Override
   protected boolean isTimeAxisDrag() {
      return true;
   }

   /**
    * These handler overrides, through getCursorId, only delegate to EditTool.
    */
   @Override
   public void onTouchRelease() {
      super.onTouchRelease();
   }

   @Override
   protected void updateMenuState(boolean clipboard) {
      // Both lists are rebuilt on each call, so entries from an earlier state do not remain.
      menuItems.clear();
      contextMenuItems.clear();
      menuItems.add(R.id.action_undo);
      menuItems.add(R.id.action_redo);
      menuItems.add(R.id.action_play_toggle);
      Rect visible = getSession().getTouchInfo().getVisibleRect();
      Preconditions.check(visible != null);
      // With nothing selected, insert is offered only when the visible rect is one row tall and
      // that row has a channel.
      if (getSession().getTouchInfo().getSelectedNotes().size() == 0) {
         if (visible.height() == 1) {
            int index = getRowMapper().rowToTrack(visible.top);
            if (sequence.getChannel(index) != null) {
               menuItems.add(R.id.action_insert_new);
            }
         }
      } else if (getSession().getTouchInfo().getSelectedNotes().size() == 1) {
         menuItems.add(R.id.action_edit);
         menuItems.add(R.id.action_remove);
         menuItems.add(R.id.action_pattern_make_unique);
         TrackItem visibleItem = getSession().getTouchInfo().getSelectedNotes().get(0);
         // Resize is offered only for a one-row rect that starts at the clip's column and differs
         // from its width, matching the checks in resizeNote.
         if (visible.height() == 1 && visible.left == visibleItem.itemIndex && visible.width() != visibleItem.getKind()) {
            menuItems.add(R.id.action_resize);
         }
      } else if (getSession().getTouchInfo().getSelectedNotes().size() > 1) {
         // With several clips selected, only remove is offered.
         menuItems.add(R.id.action_remove);
      }

      // Cut, copy and paste go into the context menu whenever clipboard is true, whatever is
      // selected.
      if (clipboard) {
         contextMenuItems.add(R.id.action_cut);
         contextMenuItems.add(R.id.action_copy);
         contextMenuItems.add(R.id.action_paste);
      }
   }

   @Override
   public void onLongPressed() {
      super.onLongPressed();
   }

   @Override
   public void onDragStart() {
      super.onDragStart();
   }

   @Override
   public void onTapped() {
      super.onTapped();
   }

   @Override
   public void onContentChanged() {
      super.onContentChanged();
   }

   @Override
   public int getCursorId() {
      return super.getCursorId();
   }



   /**
    * Builds items in source order. Each column is ppq truncated to whole columns plus targetStep,
    * and kind is the referenced track's length divided by ticksPerColumn, truncated.
    */
   private List<TrackItem> buildNotes(List<EventBase> source, int targetStep) {
      List<TrackItem> render = new ArrayList<TrackItem>();
      for (EventBase event : source) {
         // The row comes from the event's track and the column from its ppq in whole columns, so
         // 480 ticks at 96 per column gives column 5.
         int row = getRowMapper().trackToRow(event.track);
         int start = event.ppq / getGrid().getLevel().ticksPerColumn;
         StringItem item = new StringItem();
         Preconditions.check(event.eventType == 32);
         PlayEvent play = (PlayEvent)event;
         Track track = sequence.getInstrument(play.instrumentId).getTrack(play.patternIndex);
         item.groupIndex = row;
         item.itemIndex = start + targetStep;
         item.label = track.getTag();
         item.kind = track.timeline.getEndTime() / getGrid().getLevel().ticksPerColumn;
         // The instrument id is kept in order.
         item.order = play.instrumentId;
         render.add(item);
      }
      return render;
   }

   /**
    * Pushes a PlaceClip action that places a clip of the given instrument over the single visible row.
    */
   public void insertClip(int instrumentId) {
      Rect visible = getSession().getTouchInfo().getVisibleRect();
      Preconditions.check(isRectMode() && visible != null && visible.height() == 1);
      // The start tick is the visible left column times ticksPerColumn, and the track comes from
      // the visible top row.
      int start = visible.left * getGrid().getLevel().ticksPerColumn;
      int note = getRowMapper().rowToTrack(visible.top);
      // The duration covers the visible width, so 4 columns at 96 ticks gives 384.
      int duration = visible.width() * getGrid().getLevel().ticksPerColumn;

      PlaceClip changes = new PlaceClip();
      changes.setSong(sequence);
      changes.setTrackIndex(instrumentId);
      changes.setValue(duration);
      changes.setPoint(new EventKey(start, note));
      changes.setPattern(sequence.getPattern(301));
      getHistory().executeAndRecord(changes);
   }
}
