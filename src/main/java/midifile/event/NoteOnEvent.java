package midifile.event;

/**
 * A note-on with a velocity above 0.
 */
public class NoteOnEvent extends Event {

    private final int pad;
    private final int velocity;

    public NoteOnEvent(double position, int pad, int velocity) {
        super(position);
        this.pad = pad;
        this.velocity = velocity;
    }

    /** The MIDI key, 0..127. */
    public int getPad() {
        return pad;
    }

    /** The velocity, 1..127. */
    public int getVelocity() {
        return velocity;
    }
}
