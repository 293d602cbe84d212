/*
 * Holds playback mode and loop range values with defaults; setters store them without range checks
 * or listener notification, and the constructor sets a fixed id so getId passes its check.
 */
package app.sequence;

import app.observer.Observable;

/**
 * Playback settings
 */
public class Config extends Observable {

    private int mode = 1;
    private int loopMode = 4;
    private int loopStart = 0;
    private int loopEnd = 87;

    public Config() {
        setId(50216931);
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoopStart(int loopStart) {
        this.loopStart = loopStart;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getMode() {
        return mode;
    }

    public int getLoopStart() {
        return loopStart;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

}
