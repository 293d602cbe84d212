/*
 * Transport state while playing: each timer tick moves the played position up to the clock and
 * schedules the next half second of events, and stopping only switches the sequencer to pause
 * mode.
 */
package app.sequencer;

public class PlayState extends TransportState {
    public PlayState(Sequencer seq) {
        super(seq);
    }

    @Override
    void enter() {
    }

    @Override
    void seek(int position) {
        // A seek drops the current schedule and rebuilds it from the new step, using fresh clock
        // readings.
        transport.setStep(position);

        transport.readClock();
        transport.resetPosition();
        transport.fillBuffers();
        transport.flushOutput();
        transport.clearPending();
    }

    @Override
    void stop() {
        transport.setMode(0);
    }

    @Override
    void process() {
        transport.readClock();
        transport.catchUp();
        transport.fillBuffers();
        transport.flushOutput();
        transport.clearPending();
        // when not looping, stop once the position runs past the end
        if (!transport.isLooping() && transport.getPosition() > transport.getSongEnd() + 192) {
            transport.setMode(0);
            transport.notifyListeners(2, null, null);
        }
    }

}
