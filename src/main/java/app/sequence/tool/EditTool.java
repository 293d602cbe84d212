/*
 * Turns touch gestures on a note grid into edits that a subclass commits. onDragStart must run
 * before onContentChanged and onTouchRelease, because it sets dragMode, the origin rect and the
 * zeroed offset that both of them read. Each move goes to dragRect, dragNotes or resizeNotes,
 * which snap the touch offset to grid cells and keep it in the shared DragState. On release, an
 * enabled, nonzero move or stretch goes to commitMove or commitStretch. In rect mode, taps and
 * long presses place a visible rectangle over a note or cell, gather the notes inside it and
 * rebuild the menu lists through updateMenuState.
 */
package app.sequence.tool;

import android.graphics.Rect;

import app.seq.touch.TouchInfo;
import app.timeline.model.TrackItem;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.editors.view.Viewport;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTool extends ToolContext {
   /**
    * The last snapped column and row offsets. A move that snaps to the same cell skips the
    * collision test and the state updates.
    */
   protected int lastX = 0;
   protected int lastY = 0;
   /**
    * Tap counter for rect mode. A drag start, a long press or a tap outside the rect resets it to
    * 1, and a tap inside the rect raises it. Its parity decides between showing the menu and
    * placing the rect again.
    */
   protected int stepCount = 0;
   /**
    * Scratch bounds of the selected notes, filled by computeBounds. applySelection reads the same
    * four slots as left, top, right, bottom, and resizeNotes passes slot 2 to clampValue.
    */
   protected int[] extent = new int[4];
   /**
    * Output of clampOffset: the clamped x and y touch offsets, before snapping.
    */
   protected float[] pointer = new float[2];
   /**
    * Copy of the visible rect taken when a rect drag starts. dragRect adds the offsets to this
    * copy rather than to the live rect, so each offset is a total from the start and not a
    * per-move step.
    */
   protected Rect origin;
   /**
    * Reused list of the model's items, cleared and refilled before each collision test so that no
    * new list is built per move.
    */
   protected List<TrackItem> affected = new ArrayList<>(32);
   /**
    * The drag record: the modifier bits, the column offset, the row offset, and enabled whether
    * the drag may be committed.
    */
   protected DragState dragState = new DragState();
   /**
    * Both menu lists are rebuilt by each updateMenuState call, and the getters return these live
    * lists.
    */
   protected List<Integer> menuItems = new ArrayList<>();
   protected List<Integer> contextMenuItems = new ArrayList<>();
   protected EditTool.Listener listener;
   /**
    * -1 means no drag, 1 a rect drag, 2 a note move and 3 a note stretch. onDragStart sets it, and
    * onContentChanged and onTouchRelease read it.
    */
   protected int dragMode = -1;

   /**
    * Moves the selected notes. The raw touch offset is clamped against the grid's column and row
    * counts and the selection's bounds, then snapped to a column step and a whole row. Only when
    * the snapped cell changes are the model items gathered and tested. A collision disables the
    * drag so that release commits nothing, while dx and dy still follow the pointer.
    */
   protected void dragNotes() {
      List<TrackItem> selected = this.getSession().getTouchInfo().getSelectedNotes();
      if(!selected.isEmpty()) {
         boolean timeAxis = this.isTimeAxisDrag();
         NoteGeometry.computeBounds(selected, timeAxis, this.extent);
         NoteGeometry.clampOffset(this.getSession().getTouchInfo().getDeltaX(), this.getSession().getTouchInfo().getDeltaY(), this.getGrid().getColumn(), this.getGrid().getRows(), this.extent, this.pointer);
         Viewport grid = this.getGrid();
         int dx = NoteGeometry.snapToGrid(grid, this.pointer[0]);
         int dy = NoteGeometry.roundToUnit(this.pointer[1]);
         if(dx != this.lastX || dy != this.lastY) {
            this.lastX = dx;
            this.lastY = dy;
            this.affected.clear();
            this.getModel().collectItems(this.affected);
            boolean collides = NoteGeometry.collidesAfterMove(selected, this.affected, dx, dy, timeAxis);
            // Display type 1 marks a move. resizeNotes uses 2, and onTouchRelease resets it to 0.
            this.getSequencer().setDragOffsetDisplayType(1);
            this.setDragActive(!collides);
            this.setDx(dx);
            this.setDy(dy);
         }
      }

   }

   /**
    * Drags one corner of the visible rect: the top-left corner when its flag is set, otherwise the
    * bottom-right. The corner is placed at the origin corner plus the snapped offset. For example,
    * an origin left of 4 with a snapped dx of 3 gives a left of 7, which holds until the snapped
    * cell changes again.
    */
   protected void dragRect() {
      Rect rect = this.getSession().getTouchInfo().getVisibleRect();
      // The rect must exist, since origin was copied from it when the rect drag began.
      Preconditions.require(rect != null);
      boolean movesTopLeft;
      if((this.getSession().getTouchInfo().getFlags() & TouchInfo.FLAG_VISIBLE_TOP_LEFT) != 0) {
         movesTopLeft = true;
      } else {
         movesTopLeft = false;
      }

      float posX = this.getSession().getTouchInfo().getDeltaX();
      float posY = this.getSession().getTouchInfo().getDeltaY();
      int dx = NoteGeometry.snapToGrid(this.getGrid(), posX);
      int dy = NoteGeometry.roundToUnit(posY);
      if(dx != this.lastX || dy != this.lastY) {
         this.lastX = dx;
         this.lastY = dy;
         if(movesTopLeft) {
            rect.left = this.origin.left + dx;
            rect.top = this.origin.top + dy;
         } else {
            rect.right = this.origin.right + dx;
            rect.bottom = this.origin.bottom + dy;
         }
      }

   }

   /**
    * Stretches the selected notes along time only. The x offset is clamped by clampValue using the
    * earliest start, the snap size, the column count and the right bound, and then snapped, while
    * dy stays 0. An overlap after the shift disables the drag, so release commits nothing.
    */
   protected void resizeNotes() {
      List<TrackItem> selected = this.getSession().getTouchInfo().getSelectedNotes();
      if(!selected.isEmpty()) {
         NoteGeometry.computeBounds(selected, true, this.extent);
         float posX = this.getSession().getTouchInfo().getDeltaX();
         int column = this.getGrid().getColumn();
         float clampedX = NoteGeometry.clampValue(posX, NoteGeometry.minStart(selected), this.getGrid().getSnapSize(), column, this.extent[2]);
         int dx = NoteGeometry.snapToGrid(this.getGrid(), clampedX);
         if(dx != this.lastX) {
            this.lastX = dx;
            this.affected.clear();
            this.getModel().collectItems(this.affected);
            boolean overlaps = NoteGeometry.hasOverlapAfterShift(selected, this.affected, dx);
            this.getSequencer().setDragOffsetDisplayType(2);
            this.setDragActive(!overlaps);
            this.setDx(dx);
            this.setDy(0);
         }
      }

   }

   /**
    * onDragStart and getCursorId use this test to treat the press as a rect drag.
    */
   protected boolean isDragAllowed() {
      boolean allowed;
      // Either corner flag allows a rect drag.
      if((this.getSession().getTouchInfo().getFlags() & (TouchInfo.FLAG_VISIBLE_TOP_LEFT | TouchInfo.FLAG_VISIBLE_BOTTOM_RIGHT)) != 0) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   /**
    * Tells dragNotes whether computeBounds and collidesAfterMove work along the time axis.
    */
   protected abstract boolean isTimeAxisDrag();

   /**
    * Modifier bit 8 puts the tool in rect mode.
    */
   public boolean isRectMode() {
      boolean rectMode;
      if((this.dragState.getModifiers() & 8) != 0) {
         rectMode = true;
      } else {
         rectMode = false;
      }

      return rectMode;
   }

   protected boolean isDragging() {
      return this.dragState.isEnabled();
   }

   /**
    * True unless modifier bit 2 is set with the note's right side pressed, or bit 4 is set with
    * its left side pressed. With bit 4 and a left-side press, neither this nor isVerticalDrag
    * holds, so dragMode stays -1 and the drag does nothing.
    */
   protected boolean isHorizontalDrag() {
      boolean modifier2Set;
      if((this.dragState.getModifiers() & 2) != 0) {
         modifier2Set = true;
      } else {
         modifier2Set = false;
      }

      boolean modifier4Set;
      if((this.dragState.getModifiers() & 4) != 0) {
         modifier4Set = true;
      } else {
         modifier4Set = false;
      }

      boolean flag1Set;
      if((this.getSession().getTouchInfo().getFlags() & TouchInfo.FLAG_NOTE_LEFT_SIDE_PRESSED) != 0) {
         flag1Set = true;
      } else {
         flag1Set = false;
      }

      return !(modifier2Set & ((this.getSession().getTouchInfo().getFlags() & TouchInfo.FLAG_NOTE_RIGHT_SIDE_PRESSED) != 0)) && (!modifier4Set || !flag1Set);
   }

   /**
    * Holds in exactly the first case that isHorizontalDrag excludes: modifier bit 2 with the right
    * side pressed. onDragStart turns this case into a stretch.
    */
   protected boolean isVerticalDrag() {
      boolean modifier2Set;
      if((this.dragState.getModifiers() & 2) != 0) {
         modifier2Set = true;
      } else {
         modifier2Set = false;
      }

      boolean flag4Set;
      if((this.getSession().getTouchInfo().getFlags() & TouchInfo.FLAG_NOTE_RIGHT_SIDE_PRESSED) != 0) {
         flag4Set = true;
      } else {
         flag4Set = false;
      }

      return modifier2Set && flag4Set;
   }

   /**
    * onTapped shows the menu on even counts, so a second tap inside the rect opens it.
    */
   protected boolean isEvenStep() {
      boolean even;
      if(this.stepCount % 2 == 0) {
         even = true;
      } else {
         even = false;
      }

      return even;
   }

   /**
    * Sets the visible rect over the touched note, from its column to that column plus getKind(),
    * one row high. It reuses the stored rect if there is one, otherwise creates a new one, and
    * stores it back.
    */
   protected void updateRectFromNote() {
      Rect rect = this.getSession().getTouchInfo().getVisibleRect();
      if(rect == null) {
         rect = new Rect();
      }

      TrackItem anchor = this.getSession().getTouchInfo().getTouchedNote();
      Preconditions.require(anchor != null);
      rect.left = anchor.itemIndex;
      rect.top = anchor.groupIndex;
      rect.right = anchor.itemIndex + anchor.getKind();
      rect.bottom = rect.top + 1;
      this.getSession().getTouchInfo().setVisibleRect(rect);
   }

   /**
    * Places the rect at the touched step and row, reusing the stored rect when one exists.
    */
   protected void updateRectFromGrid() {
      Rect rect = this.getSession().getTouchInfo().getVisibleRect();
      if(rect == null) {
         rect = new Rect();
      }

      rect.left = this.getSession().getTouchInfo().getStep();
      rect.top = this.getSession().getTouchInfo().getRow();
      // A new rect on empty grid is as wide as the grid's snap size and one row high.
      rect.right = rect.left + this.getGrid().getSnapSize();
      rect.bottom = rect.top + 1;
      this.getSession().getTouchInfo().setVisibleRect(rect);
   }

   public void setListener(EditTool.Listener listener) {
      this.listener = listener;
   }

   protected void setDragActive(boolean active) {
      this.dragState.setEnabled(active);
   }

   public void setModifiers(int modifiers) {
      this.dragState.setModifiers(modifiers);
   }

   protected void setDx(int dx) {
      this.dragState.setDx(dx);
   }

   protected void setDy(int dy) {
      this.dragState.setDy(dy);
   }

   @Override
   public void onDragStart() {
      // stepCount restarts at 1 and the snapped offset at 0, so the first move that snaps away
      // from the origin updates the drag, and a release before it commits nothing.
      this.stepCount = 1;
      this.setDragActive(true);
      this.lastX = 0;
      this.lastY = 0;
      this.setDx(0);
      this.setDy(0);
      // A press that starts no drag of its own (the velocity handle) must not rerun the last one.
      this.dragMode = -1;
      TrackItem anchor = this.getSession().getTouchInfo().getTouchedNote();
      // A rect drag needs rect mode and a corner flag. Otherwise the touched note must already be
      // selected, and any other press fails the precondition.
      if(this.isRectMode() && this.isDragAllowed()) {
         // A copy is taken so that dragRect can offset from the start position while the live rect
         // changes.
         this.origin = new Rect(this.getSession().getTouchInfo().getVisibleRect());
         this.dragMode = 1;
      } else if(anchor != null && this.getSession().getTouchInfo().getSelectedNotes().contains(anchor)) {
         if(this.isHorizontalDrag()) {
            this.dragMode = 2;
         } else if(this.isVerticalDrag()) {
            this.dragMode = 3;
         }
      } else {
         Preconditions.require(false);
      }

   }

   /**
    * Maps the visible width in units to a zoom level: below 20 gives 0, 20 to under 40 gives 1, 40
    * to under 80 gives 2, and 80 or more gives 3. For example, 50 units gives level 2. Only a NaN
    * width fails every comparison and gets -1.
    */
   @Override
   public void onZoom() {
      float visibleUnits = this.getGrid().getVisibleUnits();
      boolean belowFirstStep;
      if(visibleUnits < 20.0F) {
         belowFirstStep = true;
      } else {
         belowFirstStep = false;
      }

      int zoomLevel;
      if(belowFirstStep) {
         zoomLevel = 0;
      } else if(20.0F <= visibleUnits && visibleUnits < 40.0F) {
         zoomLevel = 1;
      } else if(40.0F <= visibleUnits && visibleUnits < 80.0F) {
         zoomLevel = 2;
      } else if(80.0F <= visibleUnits) {
         zoomLevel = 3;
      } else {
         zoomLevel = -1;
      }

      this.getGrid().setZoomLevel(zoomLevel);
   }

   /**
    * Commits only an enabled drag with a nonzero snapped offset. In rect mode, a move (mode 2)
    * also shifts the visible rect by dx and dy, and a stretch (mode 3) widens it by dx. A rect
    * drag (mode 1) has already moved the rect during the drag, so nothing is committed here for
    * it.
    */
   @Override
   public void onTouchRelease() {
      this.getSequencer().setDragOffsetDisplayType(0);
      if(this.isDragging() && (this.getDx() != 0 || this.getDy() != 0)) {
         if(this.dragMode == 2) {
            if(this.isRectMode()) {
               Rect rect = this.getSession().getTouchInfo().getVisibleRect();
               Preconditions.require(rect != null);
               rect.offset(this.getDx(), this.getDy());
               this.getSession().getTouchInfo().setVisibleRect(rect);
            }

            this.commitMove();
         } else if(this.dragMode == 3) {
            if(this.isRectMode()) {
               Rect rect = this.getSession().getTouchInfo().getVisibleRect();
               Preconditions.require(rect != null);
               rect.right += this.getDx();
               this.getSession().getTouchInfo().setVisibleRect(rect);
            }

            this.commitStretch();
         }
      }

   }

   protected abstract void commitMove();

   protected abstract void commitStretch();

   /**
    * Requires rect mode. A press inside the rect keeps it as it is. A press on a note or on empty
    * grid first places the rect again and gathers the notes inside it. Every path builds the menus
    * with hasSelection set to true and then calls the listener, which must already be set.
    */
   @Override
   public void onLongPressed() {
      this.stepCount = 1;
      Preconditions.require(this.isRectMode());
      if(this.getSession().getTouchInfo().isInsideVisibleRect()) {
         this.updateMenuState(true);
      } else if(this.getSession().getTouchInfo().getTouchedNote() != null) {
         this.updateRectFromNote();
         this.getSession().collectVisibleNotes();
         this.updateMenuState(true);
      } else {
         this.updateRectFromGrid();
         this.getSession().collectVisibleNotes();
         this.updateMenuState(true);
      }

      this.listener.onEnd();
   }

   /**
    * Outside rect mode, a tap does nothing here. The first tap places the rect, a second tap
    * inside it (count 2) shows the full menu, and a third (count 3) places it again. A tap outside
    * resets the count to 1.
    */
   @Override
   public void onTapped() {
      if(this.isRectMode()) {
         if(this.getSession().getTouchInfo().isInsideVisibleRect()) {
            ++this.stepCount;
         } else {
            this.stepCount = 1;
         }

         if(this.isEvenStep()) {
            this.updateMenuState(true);
         } else if(this.getSession().getTouchInfo().getTouchedNote() != null) {
            this.updateRectFromNote();
            this.getSession().collectVisibleNotes();
            this.updateMenuState(false);
         } else {
            this.updateRectFromGrid();
            this.getSession().collectVisibleNotes();
            this.updateMenuState(false);
         }

         this.listener.onEnd();
      }

   }

   /**
    * Each move runs the step that onDragStart chose. A rect drag also gathers the notes inside the
    * rect again and refreshes the menus on every move, even when the snapped cell has not changed.
    */
   @Override
   public void onContentChanged() {
      if(this.dragMode == 1) {
         this.dragRect();
         this.getSession().collectVisibleNotes();
         this.updateMenuState(false);
         this.listener.onEnd();
      } else if(this.dragMode == 2) {
         this.dragNotes();
      } else if(this.dragMode == 3) {
         this.resizeNotes();
      }

   }

   /**
    * Returns 21 for a rect drag, which requires the rect to exist, or for a touched note that is
    * selected, and 22 otherwise. These match the cases that onDragStart accepts.
    */
   @Override
   public int getCursorId() {
      TrackItem anchor = this.getSession().getTouchInfo().getTouchedNote();
      int style;
      if(this.isRectMode() && this.isDragAllowed()) {
         Preconditions.require(this.getSession().getTouchInfo().getVisibleRect() != null);
         style = 21;
      } else if(anchor != null && this.getSession().getTouchInfo().getSelectedNotes().contains(anchor)) {
         style = 21;
      } else {
         style = 22;
      }

      return style;
   }

   /**
    * Clears the touch targets. applySelection and PencilTool call it before building a fresh
    * selection.
    */
   public void beginSession() {
      this.getSession().clearTouchTargets();
   }

   public void endSession() {
      this.getSession().clearVisibleRect();
   }

   public List<Integer> getMenuItems() {
      return this.menuItems;
   }

   public List<Integer> getContextMenuItems() {
      return this.contextMenuItems;
   }

   protected int getDx() {
      return this.dragState.getDx();
   }

   protected int getDy() {
      return this.dragState.getDy();
   }

   public DragState getDragState() {
      return this.dragState;
   }

   public int getModifiers() {
      return this.dragState.getModifiers();
   }

   /**
    * Replaces the selection with the given items. In rect mode, the rect is set to their combined
    * bounds, taken from computeBounds in the order left, top, right, bottom. The menus are then
    * rebuilt without the context items, and the listener is notified.
    */
   public void applySelection(List<TrackItem> items) {
      this.beginSession();
      for(TrackItem item : items) {
         this.getSession().addVisibleNote(item);
      }

      if(this.isRectMode()) {
         Rect rect = this.getSession().getTouchInfo().getVisibleRect();
         if(rect == null) {
            rect = new Rect();
         }

         int[] bounds = new int[4];
         NoteGeometry.computeBounds(items, true, bounds);
         rect.left = bounds[0];
         rect.top = bounds[1];
         rect.right = bounds[2];
         rect.bottom = bounds[3];
         this.getSession().getTouchInfo().setVisibleRect(rect);
      }

      this.updateMenuState(false);
      this.listener.onEnd();
   }

   protected abstract void updateMenuState(boolean hasSelection);

   /**
    * Callbacks raised by the tool: onEnd after selection or menu changes, and onBegin from
    * PencilTool after it inserts a note from the rect.
    */
   public interface Listener {
      void onBegin();

      void onEnd();
   }
}
