package midifile.event;

/**
 * A timed MIDI event. The position is in the app's ticks, 96 per quarter note.
 */
public abstract class Event {

    private final double position;

    protected Event(double position) {
        this.position = position;
    }

    public double getPosition() {
        return position;
    }
}
