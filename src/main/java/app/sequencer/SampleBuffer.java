/*
 * Holds the sample times of a run of consecutive ticks from head to tail, with count slots of
 * samples in use.
 */
package app.sequencer;

class SampleBuffer {
    public long[] samples;
    public int head;
    public int tail;
    public int count;

    public SampleBuffer() {
        samples = new long[2048];
        reset();
    }

    public void reset() {
        head = 0;
        tail = 0;
        count = 0;
    }
}
