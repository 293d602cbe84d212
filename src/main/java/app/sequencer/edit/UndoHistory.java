/*
 * Keeps two stacks of actions with the newest at the head: undo moves the head action to the redo
 * stack, redo runs it again and moves it back, and recording a new action empties the redo stack.
 * Every record, undo and redo call notifies listeners, even when a stack is empty.
 */
package app.sequencer.edit;

import app.observer.Observable;
import java.util.LinkedList;

public class UndoHistory extends Observable {

    private LinkedList<Action> undoStack = new LinkedList<>();
    private LinkedList<Action> redoStack = new LinkedList<>();
    private final int maxSize;

    public UndoHistory(int maxSize) {
        setId(3522772);
        this.maxSize = maxSize;
    }

    public void record(Action action) {
        redoStack.clear();
        undoStack.addFirst(action);
        // Drop the oldest entry once the limit is passed.
        if (undoStack.size() > maxSize)
            undoStack.removeLast();
        notifyListeners(1, null, null);
    }

    public void executeAndRecord(Action action) {
        action.execute();
        record(action);
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public void redo() {
        Action action = redoStack.pollFirst();
        if (action != null) {
            action.execute();
            undoStack.addFirst(action);
        }
        notifyListeners(1, null, null);
    }

    public void undo() {
        Action action = undoStack.pollFirst();
        if (action != null) {
            action.undo();
            redoStack.addFirst(action);
        }
        notifyListeners(1, null, null);
    }
}
