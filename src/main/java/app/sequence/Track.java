/*
 * Pattern track that adds its own undo history, built once in the constructor.
 */
package app.sequence;

import app.sequencer.edit.UndoHistory;

public class Track extends PatternTrack {

    private UndoHistory history;

    public Track() {
        history = new UndoHistory(64);
    }

    public UndoHistory getHistory() {
        return history;
    }

}
