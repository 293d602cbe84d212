/*
 * Holds the collaborators that an editing tool works with. Each one is injected through a setter
 * and read back through a getter, and every field stays null until its setter runs. Undo, redo and
 * their checks delegate to the history, so setHistory must be called before any of them.
 */
package app.sequence.tool;

import app.ui.rows.ChannelSource;
import app.sequence.PatternTrack;
import app.seq.touch.BaseGestureController;
import app.sequencer.edit.UndoHistory;
import app.timeline.model.TrackModel;
import com.sellavo.seqvence.editors.view.ViewSequencer;
import com.sellavo.seqvence.editors.view.Viewport;

/**
 * Declared abstract, so the listener callbacks are left to its subclasses.
 */
public abstract class ToolContext implements BaseGestureController.ControllerListener {
   private UndoHistory history;
   private Viewport grid;
   private ViewSequencer sequencer;
   private TrackModel model;
   private ChannelSource rowMapper;
   private PatternTrack song;
   private BaseGestureController session;

   public void setHistory(UndoHistory history) {
      this.history = history;
   }

   /**
    * Delegates to the history, so it throws NullPointerException if setHistory has not run.
    */
   public boolean canUndo() {
      return this.history.canUndo();
   }

   public boolean canRedo() {
      return this.history.canRedo();
   }

   public TrackModel getModel() {
      return this.model;
   }

   public UndoHistory getHistory() {
      return this.history;
   }

   public BaseGestureController getSession() {
      return this.session;
   }

   public Viewport getGrid() {
      return this.grid;
   }

   public ViewSequencer getSequencer() {
      return this.sequencer;
   }

   public ChannelSource getRowMapper() {
      return this.rowMapper;
   }

   public PatternTrack getSong() {
      return this.song;
   }

   public void undo() {
      this.history.undo();
   }

   public void redo() {
      this.history.redo();
   }

   public void setGrid(Viewport grid) {
      this.grid = grid;
   }

   public void setSequencer(ViewSequencer sequencer) {
      this.sequencer = sequencer;
   }

   public void setModel(TrackModel model) {
      this.model = model;
   }

   public void setRowMapper(ChannelSource rowMapper) {
      this.rowMapper = rowMapper;
   }

   public void setSong(PatternTrack song) {
      this.song = song;
   }

   /**
    * Every touch query in the tools goes through this session, so it must be set before any
    * gesture arrives.
    */
   public void setSession(BaseGestureController session) {
      this.session = session;
   }
}
