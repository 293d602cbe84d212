/*
 * An observable holder for one pattern's event Timeline, created empty.
 */
package app.sequence;

import app.observer.Observable;

public class PatternTrack extends Observable {
    public Timeline timeline = new Timeline();
}
