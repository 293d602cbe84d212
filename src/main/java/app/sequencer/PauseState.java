/*
 * Transport state while stopped: play rewinds the step to the loop start, or to 0 when not
 * looping, reschedules from there and switches the sequencer to play mode.
 */
package app.sequencer;

public class PauseState extends TransportState {

    public PauseState(Sequencer seq) {
        super(seq);
    }

    @Override
    void enter() {
        if (transport.isLooping()) {
            transport.setStep(transport.getLoopStart());
        } else {
            transport.setStep(0);
        }
        // readClock runs first because resetPosition bases the lookahead on the clock position it
        // has just read.
        transport.readClock();
        transport.resetPosition();
        transport.fillBuffers();
        transport.flushOutput();
        transport.clearPending();
        transport.setMode(1);
    }

    @Override
    void seek(int position) {
        transport.setStep(position);
    }

    @Override
    void stop() {

    }

    @Override
    void process() {

    }

}
