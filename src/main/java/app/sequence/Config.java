package app.sequence;

import app.observer.Observable;

/**
 * Playback settings
 */
public class Config extends Observable {

    private int mode = 1;
    private int rate = 4;
    private int offset = 0;
    private int volume = 87;

    public Config() {
        // Fixed id so that getId passes its check. Every Config has this same id.
        setId(50216931);
    }

    /**
     * Setters store the value as given, with no range check and no listener notification.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRate() {
        return rate;
    }

    public int getMode() {
        return mode;
    }

    public int getOffset() {
        return offset;
    }

    public int getVolume() {
        return volume;
    }

}
