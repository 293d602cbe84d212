/*
 * Base for undoable edits: execute applies a change and undo reverses it.
 */
package app.sequencer.edit;

public abstract class Action {

    public Action(int actionType) {
        stampTime();
    }

    public void stampTime() {
        System.currentTimeMillis();
    }

    public abstract void execute();

    public abstract void undo();
}
