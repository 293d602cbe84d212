/*
 * Base for the sequencer's play and pause states; each operation works on the shared sequencer
 * held in transport.
 */
package app.sequencer;

public abstract class TransportState {

    protected Sequencer transport;

    public TransportState(Sequencer seq) {
        transport = seq;
    }

    abstract void enter();

    abstract void seek(int position);

    abstract void stop();

    abstract void process();
}
