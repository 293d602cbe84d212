/*
 * Edits a note sequence by writing paired note-on (status 144) and note-off (status 128) events
 * into the song timeline, wrapping each change in an action run through the undo history. Grid
 * offsets produced by the drag logic in EditTool become tick offsets by multiplying by the current
 * level's ticks per column. Outside rect mode, a tap on an empty cell adds a note, a tap on a note
 * selects it, and a drag on a note selects it and then moves or stretches it. Copy stores sorted
 * clones of the selected events in ConfigHolder, and paste reads them back, places them clear of
 * existing notes and inserts them.
 */
package app.sequence.tool;

import android.graphics.Rect;

import com.sellavo.seqvence.R;

import app.data.EventBase;
import app.data.NoteEvent;
import app.config.value.ConfigHolder;
import app.config.value.ConfigValue;
import app.config.value.ItemListValue;
import app.seq.events.EventListUtils;
import app.seq.events.NoteSearch;
import app.sequencer.edit.InsertEvents;
import app.sequencer.edit.MoveNotes;
import app.sequencer.edit.ResizeNotes;
import app.sequencer.edit.RemoveEvents;
import app.sequencer.edit.SelectionAction;
import app.timeline.model.FloatItem;
import app.timeline.model.TrackItem;
import app.util.codec.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PencilTool extends EditTool {
   /**
    * When set, addNote ends the new note before the next event on any track rather than only on
    * its own track, and it first checks the event at the start position.
    */
   private boolean overwriteMode;
   /**
    * Scratch list for the events found at an insert position in overwrite mode.
    */
   private List<EventBase> matchedNotes = new ArrayList<>();
   private int defaultVelocity = 125;
   /**
    * Note length in ticks minus one. The value 47 spans 48 ticks and so meets addNote's rule that
    * the length plus one is a multiple of 24.
    */
   private int defaultLength = 47;
   /**
    * Channel written into new events. It stays -1 until setChannel is called.
    */
   private int channel = -1;

   @Override
   protected void commitMove() {
      // The selected grid items become event keys, and one MoveNotes action moves them all. With
      // 24 ticks per column, a dx of 3 moves the notes by 72 ticks, and dy becomes a pitch offset
      // through the row mapper.
      ArrayList<EventListUtils.EventKey> refs = new ArrayList<>();
      NoteGeometry.addRects(this.getSession().getTouchInfo().getSelectedNotes(), this.getRowMapper(), refs, this.getGrid().getLevel().ticksPerColumn);
      SelectionAction action = new MoveNotes();
      action.setView(this.getSong());
      action.setPoints(refs);
      action.setTimeOffset(this.getDx() * this.getGrid().getLevel().ticksPerColumn);
      action.setPitchOffset(this.getRowMapper().pitchDelta(this.getDy()));
      this.getHistory().executeAndRecord(action);
   }

   @Override
   protected void commitStretch() {
      // Works like commitMove but uses ResizeNotes with only a time offset, because a stretch
      // always sets dy to 0.
      ArrayList<EventListUtils.EventKey> refs = new ArrayList<>();
      NoteGeometry.addRects(this.getSession().getTouchInfo().getSelectedNotes(), this.getRowMapper(), refs, this.getGrid().getLevel().ticksPerColumn);
      ResizeNotes action = new ResizeNotes();
      action.setView(this.getSong());
      action.setPoints(refs);
      action.setTimeOffset(this.getDx() * this.getGrid().getLevel().ticksPerColumn);
      this.getHistory().executeAndRecord(action);
   }

   /**
    * Note drags in this tool always work along the time axis.
    */
   @Override
   protected boolean isTimeAxisDrag() {
      return true;
   }

   /**
    * addPairRects also collects each note's partner from the timeline, so both events of a pair
    * are cloned. Sorting by ppq puts the earliest event first, which pasteClipboard uses as its
    * anchor. An empty selection stores null, so a later paste does nothing.
    */
   public void copySelection() {
      if(!this.getSession().getTouchInfo().getSelectedNotes().isEmpty()) {
         ArrayList<EventListUtils.EventKey> refs = new ArrayList<>();
         NoteGeometry.addPairRects(this.getSession().getTouchInfo().getSelectedNotes(), this.getRowMapper(), this.getSong().timeline.getEntries(), refs, this.getGrid().getLevel().ticksPerColumn);
         List copies = new ArrayList<>();
         EventListUtils.cloneEvents(this.getSong().timeline, refs, copies);
         Collections.sort(copies, EventBase.ppqComparator);
         Preconditions.require(copies.size() > 0);
         ItemListValue value = new ItemListValue();
         value.items = copies;
         ConfigHolder.getInstance().setValue(value);
      } else {
         ConfigHolder.getInstance().setValue(null);
      }

   }

   /**
    * Inserts a note that fills the one-row rect. It starts at the left column times ticks per
    * column, and its length is the width in ticks minus one. For example, a rect 2 columns wide at
    * 24 ticks gives a length of 47. The touch targets are then cleared and the listener's onBegin
    * is called.
    */
   public void insertNoteFromRect() {
      Rect rect = this.getSession().getTouchInfo().getVisibleRect();
      Preconditions.require(this.isRectMode() && rect != null && rect.height() == 1);
      this.addNote(rect.left * this.getGrid().getLevel().ticksPerColumn, this.getRowMapper().rowToTrack(rect.top), this.defaultVelocity, rect.width() * this.getGrid().getLevel().ticksPerColumn - 1);
      this.beginSession();
      this.listener.onBegin();
   }

   public void pasteClipboard() {
      ConfigValue value = ConfigHolder.getInstance().getValue();
      // Only value type 1 is handled, and it is read as an item list.
      if(value != null && value.getValueType() == 1) {
         ItemListValue clip = (ItemListValue)value;
         if(!this.getSession().isCursorVisible()) {
            this.getSession().setScrollFraction(0.3F);
         }

         // Number of columns to shift so that the first clipped event lands on the touched step.
         // For example, step 10 with a first ppq of 96 at 24 ticks per column gives 10 - 4 = 6.
         int offset = this.getSession().getTouchInfo().getStep() - clip.items.get(0).ppq / this.getGrid().getLevel().ticksPerColumn;
         List<TrackItem> pasted = this.toSelectedNotes(clip.items, offset);
         // Pairs of (column, row) nudges tried in turn until the pasted notes no longer overlap existing ones.
         int[] nudges = new int[]{0, 0, 1, -2, 0, -1, 1, 1, 2, -1};
         ArrayList<TrackItem> existing = new ArrayList<>();
         this.getModel().collectItems(existing);
         boolean placed = false;
         int shiftX = 0;
         int shiftY = 0;

         // The nudges accumulate, so the positions tried are (0,0), (1,-2), (1,-3), (2,-2) and
         // (4,-3). If all five overlap, nothing is pasted.
         for(int index = 0; index < 10; index += 2) {
            shiftX += nudges[index];
            shiftY += nudges[index + 1];

            for(TrackItem item : pasted) {
               item.itemIndex += nudges[index];
               item.groupIndex += nudges[index + 1];
            }

            if(!NoteGeometry.overlaps(pasted, existing)) {
               placed = true;
               break;
            }
         }

         if(placed) {
            List<EventBase> shifted = new ArrayList<>();

            for(EventBase event : clip.items) {
               EventBase copy = event.clone();
               // The row shift is subtracted from the track, so tracks move in the opposite
               // direction to rows. Each new time is the original ppq plus the column offset and
               // the nudge, converted to ticks.
               copy.track = event.track - shiftY;
               copy.ppq = event.ppq + (offset + shiftX) * this.getGrid().getLevel().ticksPerColumn;
               shifted.add(copy);
            }

            List outside = new ArrayList<>();
            int length = this.getSong().timeline.getEndTime();

            // Events on tracks outside 24..84 are dropped. A note-on (status 144) is kept only
            // if it lies between 0 and one step before the sequence end; otherwise it is dropped
            // together with its paired note-off (status 128). For example, at length 384 and
            // step 24 the last kept start is 360.
            for(EventBase event : shifted) {
               NoteEvent note = (NoteEvent)event;
               if(note.track >= 24 && note.track <= 84) {
                  if(note.status == 144) {
                     int position = note.ppq;
                     if(position >= 0 && position <= length - this.getGrid().getLevel().ticksPerColumn) {
                        continue;
                     }

                     NoteEvent noteOff = NoteSearch.findNextOnSameTrack(shifted, note);
                     Preconditions.require(noteOff.status == 128);
                     outside.add(note);
                     outside.add(noteOff);
                  } else if(note.status == 128) {
                     int position = note.ppq;
                     int last = length - 1;
                     if(position > last) {
                        note.ppq = last;
                     }
                  }
               } else {
                  outside.add(note);
               }
            }

            // Removal waits until the scan has finished, because removing from shifted inside its
            // own for-each loop would throw ConcurrentModificationException.
            for(EventBase event : (List<EventBase>)outside) {
               shifted.remove(event);
            }

            InsertEvents action = new InsertEvents();
            action.setView(this.getSong());
            action.setNotes(shifted);
            this.getHistory().executeAndRecord(action);
         }
      }

   }

   public void removeSelectedNotes() {
      // Requires a selection. The notes and their paired events are removed together in one
      // RemoveEvents action.
      Preconditions.require(this.getSession().getTouchInfo().getSelectedNotes().size() >= 1);
      ArrayList<EventListUtils.EventKey> refs = new ArrayList<>();
      NoteGeometry.addPairRects(this.getSession().getTouchInfo().getSelectedNotes(), this.getRowMapper(), this.getSong().timeline.getEntries(), refs, this.getGrid().getLevel().ticksPerColumn);
      RemoveEvents action = new RemoveEvents();
      action.setView(this.getSong());
      action.setPoints(refs);
      this.getHistory().executeAndRecord(action);
   }

   @Override
   protected void updateMenuState(boolean hasSelection) {
      this.menuItems.clear();
      this.contextMenuItems.clear();
      this.menuItems.add(Integer.valueOf(R.id.action_undo));
      this.menuItems.add(Integer.valueOf(R.id.action_redo));
      this.menuItems.add(Integer.valueOf(R.id.action_bluerect_toggle));
      if(this.getSession().getTouchInfo().getSelectedNotes().size() > 0) {
         this.menuItems.add(Integer.valueOf(R.id.action_remove));
      } else {
         Rect rect = this.getSession().getTouchInfo().getVisibleRect();
         if(this.isRectMode() && rect != null && rect.height() == 1) {
            this.menuItems.add(Integer.valueOf(R.id.action_insert_new));
         }
      }

      if(hasSelection) {
         this.contextMenuItems.add(Integer.valueOf(R.id.action_cut));
         this.contextMenuItems.add(Integer.valueOf(R.id.action_copy));
         this.contextMenuItems.add(Integer.valueOf(R.id.action_paste));
      }

   }

   public void setOverwriteMode(boolean overwriteMode) {
      this.overwriteMode = overwriteMode;
   }

   public void setChannel(int channel) {
      this.channel = channel;
   }

   @Override
   public void onTapped() {
      if(this.isRectMode()) {
         super.onTapped();
      } else {
         TrackItem anchor = this.getSession().getTouchInfo().getTouchedNote();
         if(anchor == null) {
            this.addNote(this.getSession().getTouchInfo().getStep() * this.getGrid().getLevel().ticksPerColumn, this.getRowMapper().rowToTrack(this.getSession().getTouchInfo().getRow()), this.defaultVelocity, this.defaultLength);
         } else {
            this.beginSession();
            this.getSession().addVisibleNote(anchor);
            this.updateMenuState(false);
            this.listener.onEnd();
         }
      }

   }

   @Override
   public void onContentChanged() {
      super.onContentChanged();
   }

   @Override
   public int getCursorId() {
      int style;
      if(this.isRectMode()) {
         style = super.getCursorId();
      } else if(this.getSession().getTouchInfo().getTouchedNote() != null) {
         style = 21;
      } else {
         style = 22;
      }

      return style;
   }

   @Override
   public void onTouchRelease() {
      super.onTouchRelease();
   }

   @Override
   public void onLongPressed() {
      if(this.isRectMode()) {
         super.onLongPressed();
      }

   }

   // The note-on event always takes the tool's default velocity.
   public void addNote(int position, int track, int velocity, int length) {
      // The length plus one is the tick span, and it must be a multiple of 24.
      Preconditions.require((length + 1) % 24 == 0);
      List<EventBase> events = this.getSong().timeline.getEntries();
      // Overwrite mode allows at most one event at this position, and it must be a note-on
      // (status 144) with a matching note-off (status 128) later on its track.
      if(this.overwriteMode) {
         this.matchedNotes.clear();
         EventListUtils.collectAtPosition(events, position, this.matchedNotes);
         Preconditions.require(this.matchedNotes.size() <= 1);
         if(this.matchedNotes.size() == 1) {
            Preconditions.require(this.matchedNotes.get(0).eventType == 1);
            NoteEvent existing = (NoteEvent)this.matchedNotes.get(0);
            Preconditions.require(existing.status == 144);
            Preconditions.require(NoteSearch.findNextOnSameTrack(events, existing).status == 128);
         }
      }

      // Overwrite mode looks for the next event after position on any track. Otherwise the search
      // covers only this note's track.
      NoteEvent next;
      if(this.overwriteMode) {
         next = NoteSearch.findNext(events, position);
      } else {
         next = NoteSearch.findNextOnTrack(events, position, track);
      }

      // The note ends one tick before the next note-on, or one tick before the sequence end when
      // there is none, and never later than position plus length. For example, position 96, length
      // 47 and a next note-on at 120 give min(119, 143) = 119.
      int end;
      if(next != null) {
         Preconditions.require(next.status == 144);
         end = next.ppq - 1;
         // The next note-on must start at tick 2 or later, so that the end stays positive.
         Preconditions.require(end > 0);
      } else {
         end = this.getSong().timeline.getEndTime() - 1;
      }

      end = Math.min(end, length + position);
      InsertEvents action = new InsertEvents();
      action.setView(this.getSong());
      List<EventBase> notes = new ArrayList<>();
      NoteEvent noteOn = new NoteEvent();
      noteOn.index = -1;
      noteOn.ppq = position;
      noteOn.note = this.defaultVelocity;
      noteOn.status = 144;
      noteOn.track = track;
      noteOn.channel = this.channel;
      notes.add(noteOn);
      NoteEvent noteOff = new NoteEvent();
      noteOff.index = -1;
      noteOff.note = 0;
      noteOff.status = 128;
      noteOff.track = track;
      noteOff.ppq = end;
      noteOff.channel = this.channel;
      notes.add(noteOff);
      action.setNotes(notes);
      this.getHistory().executeAndRecord(action);
   }

   /**
    * Builds grid items for the overlap test in pasteClipboard, one for each note-on, whose
    * note-off must follow on the same track. The row comes from the track and the column from ppq
    * plus offset. intValue holds the inclusive tick span in columns, and floatValue holds the note
    * field divided by 127. For example, a note-on at 0 with a note-off at 47 at 24 ticks per
    * column gives 2 columns.
    */
   private List<TrackItem> toSelectedNotes(List<EventBase> events, int offset) {
      List<TrackItem> items = new ArrayList<>();

      for(EventBase event : events) {
         Preconditions.require(event.eventType == 1);
         NoteEvent note = (NoteEvent)event;
         if(note.status == 144) {
            NoteEvent noteOff = NoteSearch.findNextOnSameTrack(events, note);
            Preconditions.require(noteOff != null);
            Preconditions.require(noteOff.status == 128);
            int row = this.getRowMapper().trackToRow(event.track);
            int column = event.ppq / this.getGrid().getLevel().ticksPerColumn;
            FloatItem item = new FloatItem();
            item.groupIndex = row;
            item.itemIndex = column + offset;
            item.intValue = (noteOff.ppq - note.ppq + 1) / this.getGrid().getLevel().ticksPerColumn;
            item.floatValue = note.note / 127.0F;
            items.add(item);
         }
      }

      return items;
   }

   @Override
   public void onDragStart() {
      if(this.isRectMode()) {
         super.onDragStart();
      } else {
         TrackItem anchor = this.getSession().getTouchInfo().getTouchedNote();
         Preconditions.require(anchor != null);
         if(!this.getSession().getTouchInfo().getSelectedNotes().contains(anchor)) {
            this.beginSession();
            this.getSession().addVisibleNote(anchor);
            this.listener.onEnd();
         }

         this.dragMode = -1;
         if(this.isHorizontalDrag()) {
            this.dragMode = 2;
         } else if(this.isVerticalDrag()) {
            this.dragMode = 3;
         }
      }

   }
}
