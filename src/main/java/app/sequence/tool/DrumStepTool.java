/*
 * Handles touch input on a step grid of drum rows. A tap on an empty cell in the first 6 rows (12
 * when wide) inserts an event at that column's start tick, and a tap on an existing item removes
 * it. A drag runs onDragStart, then onContentChanged, then onTouchRelease. The first records the
 * touched item and a baseline, the second turns vertical movement into the shared offset field,
 * and the third commits that offset and resets the state. The offset is a value change in mode 1
 * and a time shift in mode 2. copyRows, removeRows and pasteRows act on the rows in state.indices,
 * mapped to tracks, and pass data through the shared ConfigHolder.
 */
package app.sequence.tool;

import app.data.EventBase;
import app.data.NoteEvent;
import app.sequence.Track;
import app.sequencer.edit.InsertEvents;
import app.sequencer.edit.MoveSelection;
import app.sequencer.edit.NoteValueEdit;
import app.sequencer.edit.RemoveEvents;
import app.sequencer.edit.ReassignEntries;
import app.sequencer.edit.RemoveEntries;
import app.sequencer.edit.SelectionAction;
import app.timeline.model.OffsetItem;
import app.seq.events.EventListUtils.EventKey;
import app.seq.touch.TouchInfo;
import app.config.value.BlobValue;
import app.config.value.ConfigHolder;
import app.config.value.ConfigValue;
import app.util.codec.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class DrumStepTool extends BaseTool {

   /**
    * velocity is written into notes placed on tap; baseVelocity is the drag baseline that onDragStart
    * resets.
    */
   private int velocity = 0x7f;
   /**
    * In mode 2 onDragStart stores the touched item's tick offset here instead, and
    * onContentChanged subtracts it when clamping.
    */
   private int baseVelocity = 0x78;
   /**
    * Drag result computed by onContentChanged and committed by onTouchRelease: a value difference
    * in mode 1 and a tick shift in mode 2.
    */
   private int offset = 0;
   /**
    * Returned by getState; mode picks the drag behaviour and indices names the rows for copyRows,
    * removeRows and pasteRows.
    */
   private ToolState state = new ToolState();
   /**
    * Raises the tappable row count in onTapped from 6 to 12.
    */
   private final boolean wide;
   /**
    * Quantization levels as fractions of 127, so mode 1 values land on 31, 63, 95 or 127 after int
    * truncation.
    */
   private final float steps[] = {0.25f, 0.5f, 0.75f, 1.0f};

   public DrumStepTool(boolean wide) {
      this.wide = wide;
   }

   /**
    * Returns the first step not below value, so 0.6 gives 0.75. A value above 1.0 falls back to
    * 0.25, but onContentChanged clamps to at most 1 first.
    */
   float quantizeStep(float value) {
      float result = steps[0];
      for (int i = 0; i < steps.length; i++) {
         if (value > steps[i]) {
            continue;
         }
         result = steps[i];
         break;
      }
      return result;
   }

   @Override
   public void onTouchRelease() {
      // The drag state is cleared first, so it is reset even when the touch ends off an item and
      // nothing is committed.
      state.anchor = -1;
      state.anchorRow = -1;
      state.delta = 0;
      state.active = false;
      OffsetItem hint = (OffsetItem) getSession().getTouchInfo().getTouchedNote();
      if (hint != null) {
         // Tick of the touched item: its column times ticksPerColumn plus its offset inside the
         // column, so column 3 at 24 ticks with offset 5 gives 77.
         int targetStep = hint.itemIndex * getGrid().getLevel().ticksPerColumn + hint.offset;
         int targetTrack = getRowMapper().rowToTrack(hint.groupIndex);
         if (state.mode == 1) {
            NoteValueEdit changes = new NoteValueEdit();
            changes.setView(getSong());
            changes.setTarget(targetStep, targetTrack);
            // Base value plus the drag offset, so a base of 120 and an offset of -25 writes 95.
            changes.setNewValue(hint.baseValue + offset);
            getHistory().executeAndRecord(changes);
         } else if (state.mode == 2) {
            SelectionAction changes = new MoveSelection();
            changes.setView(getSong());
            // Only the touched item is moved, shifted by offset ticks with no pitch change.
            List<EventKey> points = new ArrayList<EventKey>(1);
            points.add(new EventKey(targetStep, targetTrack));
            changes.setPoints(points);
            changes.setTimeOffset(offset);
            changes.setPitchOffset(0);
            getHistory().executeAndRecord(changes);
         }
      }
   }

   @Override
   public void onTapped() {
      TouchInfo touchInfo = getSession().getTouchInfo();
      OffsetItem previousItem = (OffsetItem) touchInfo.getTouchedNote();
      // Taps on rows at or beyond this limit do nothing.
      int maxRow = wide ? 12 : 6;
      if (touchInfo.getRow() >= 0 && touchInfo.getRow() < maxRow) {
         if (previousItem != null) {
            // A tap on an existing item must have pressed its left side before it is removed.
            Preconditions.check((touchInfo.getFlags() & TouchInfo.FLAG_NOTE_LEFT_SIDE_PRESSED) != 0);
            RemoveEvents changes = new RemoveEvents();
            changes.setView(getSong());
            changes.setPoint(previousItem.itemIndex * getGrid().getLevel().ticksPerColumn + previousItem.offset,
                    getRowMapper().rowToTrack(previousItem.groupIndex));
            getHistory().executeAndRecord(changes);
         } else {
            // New events always start at the column's first tick, because no offset inside the
            // column is added.
            int step = touchInfo.getStep() * getGrid().getLevel().ticksPerColumn;
            int index = getRowMapper().rowToTrack(touchInfo.getRow());
            int length = getSong().timeline.getEndTime();
            // Taps before tick 0 or at or past the timeline's end time are ignored.
            if (step < 0 || step >= length) {
               return;
            }
            // Only tracks 36 through 47 accept new events, and other rows are ignored.
            if (index < 36 || index >= 48) {
               return;
            }
            NoteEvent event = new NoteEvent();
            event.status = 144;
            event.ppq = step;
            event.track = index;
            // The stored velocity is written into the note field.
            event.note = velocity;
            event.channel = 1;

            InsertEvents changes = new InsertEvents();
            changes.setView(getSong());
            List<EventBase> events = new ArrayList<EventBase>();
            events.add(event);
            changes.setNotes(events);
            getHistory().executeAndRecord(changes);
         }
      }
   }

   @Override
   public void onContentChanged() {
      if (state.mode == 1) {
         // Example: with baseVelocity 120 and deltaY 0.4, delta is -0.2, so base is 0.745 and
         // quantizes to 0.75. That gives 95, and the offset is -25; a negative deltaY raises the
         // value.
         float rate = 0.5f;
         float delta = -rate * getSession().getTouchInfo().getDeltaY();
         // The lower clamp of 0.1 keeps the quantized value at 0.25 or above, so the smallest
         // result is 31.
         float base = Math.max(Math.min(baseVelocity / 127f + delta, 1f), 0.1f);
         offset =  Math.min((int) (quantizeStep(base) * 127), 127) - baseVelocity;
         state.delta = offset;
      } else if (state.mode == 2) {
         float rate = 0.75f;
         // Vertical movement is scaled to half a column of ticks, with a negative deltaY giving a
         // positive shift.
         float delta = (-rate * getSession().getTouchInfo().getDeltaY()) * getGrid().getLevel().ticksPerColumn / 2;
         // These bounds keep baseVelocity plus offset within [-ticksPerColumn/2, ticksPerColumn/2
         // - 1]. With 24 ticks and an item offset of 5, the offset stays between -17 and 6.
         int maximumOffset = getGrid().getLevel().ticksPerColumn / 2 - 1 - baseVelocity;
         int minimumOffset = -getGrid().getLevel().ticksPerColumn / 2 - baseVelocity;
         offset = Math.max(Math.min((int)(delta), maximumOffset), minimumOffset);
         state.delta = offset;
      }
   }

   @Override
   public int getCursorId() {
      TouchInfo touchInfo = getSession().getTouchInfo();
      // Cursor 21 is shown over an item and 22 elsewhere.
      return (touchInfo.getTouchedNote() != null) ? 21 : 22;
   }

   public void copyRows() {
      if (state.indices == null) {
         ConfigHolder.getInstance().setValue(null);
      } else if (state.indices.length == 0) {
         ConfigHolder.getInstance().setValue(null);
      } else {
         BlobValue value = new BlobValue();
         // The whole timeline is serialized, and indexes records which tracks are the copied rows.
         value.bytes = getSong().timeline.toBytes();
         value.indexes = new int[state.indices.length];
         for (int i = 0, n = value.indexes.length; i < n; ++i) {
            value.indexes[i] = getRowMapper().rowToTrack(state.indices[i]);
         }
         ConfigHolder.getInstance().setValue(value);
      }
   }

   public void removeRows() {
      // Requires setIndices to have been called with a non-null array.
      int indices[] = new int[state.indices.length];
      for (int i = 0; i < indices.length; ++i) {
         indices[i] = getRowMapper().rowToTrack(state.indices[i]);
      }
      RemoveEntries changes = new RemoveEntries((Track)getSong(), indices);
      getHistory().executeAndRecord(changes);
   }

   public int getMode() {
      return state.mode;
   }

   public ToolState getState() {
      return state;
   }

   public void pasteRows() {
      ConfigValue configValue = ConfigHolder.getInstance().getValue();
      // Held values of any type other than 3 are ignored, and a type 3 value is cast to BlobValue.
      if (configValue == null || configValue.getValueType() != 3) {
         return;
      }
      BlobValue value = (BlobValue)configValue;
      // The paste targets the rows selected now, paired with the source tracks stored by copyRows.
      int indices[] = new int[state.indices.length];
      for (int i = 0; i < indices.length; ++i) {
         indices[i] = getRowMapper().rowToTrack(state.indices[i]);
      }
      ReassignEntries changes = new ReassignEntries((Track)getSong(), value.bytes, value.indexes, indices);
      getHistory().executeAndRecord(changes);
   }

   /**
    * Mode 1 drags change values, mode 2 drags shift time, and any other mode makes drags commit
    * nothing.
    */
   public void setMode(int mode) {
      state.mode = mode;
   }

   public void setIndices(int indices[]) {
      state.indices = indices;
   }

   @Override
   public void onZoom() {
   }

   @Override
   public void onDragStart() {
      // A drag must start on an item.
      Preconditions.check(getSession().getTouchInfo().getTouchedNote() != null);
      OffsetItem hint = (OffsetItem) getSession().getTouchInfo().getTouchedNote();
      state.anchor = hint.groupIndex;
      state.anchorRow = hint.itemIndex;
      state.delta = 0;
      state.active = true;
      // Reset so that a release without any onContentChanged commits a zero change.
      offset = 0;
      if (state.mode == 1) {
         // Mode 1 drags start from the item's base value, and mode 2 drags start from its tick
         // offset inside the column.
         baseVelocity = hint.baseValue;
      } else if (state.mode == 2) {
         baseVelocity = hint.offset;
      }
   }

   @Override
   public void onLongPressed() {
   }
}
