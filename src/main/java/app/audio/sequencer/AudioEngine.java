package app.audio.sequencer;

import app.data.EventBase;
import app.observer.Observable;
import app.sequence.EventCollector;
import app.timer.TimerHandler;

import com.sellavo.seqvence.audioprocess.EventCodec;
import com.sellavo.seqvence.audioprocess.NativeApi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a range of sequence blocks to an audio file through the native engine.
 *
 * <p>Every timer tick ({@link #onTick()}) is delegated to the current state,
 * {@code SETUP}, {@code TEMPO_TAP} or {@code RENDER}, through its
 * {@code enter}, {@code update} and {@code exit} handlers.</p>
 */
public class AudioEngine extends Observable implements TimerHandler.TickListener {

    // states of audio engine
    public static final int SETUP       = 0;
    /**
     * The state constants double as indices into states, so they must stay 0, 1 and 2.
     */
    public static final int TEMPO_TAP   = 1;
    public static final int RENDER      = 2;

    private static final int BLOCK_SIZE     = 4096;

    /** Output frame rate (sample rate). */
    private static final int FRAME_RATE     = 44100;

    private EventCollector sequence;        // source of the rendered events
    private com.sellavo.seqvence.audioprocess.AudioEngine generator;

    private String filename_opened;

    public AudioEngine() {
        sequence = null;            // to be installed from outside
        notes = new ArrayList<EventBase>(8);


        outBytes = new byte[BLOCK_SIZE];
        pcm = new short[BLOCK_SIZE];

        states = new EngineState [3];
        states[SETUP]     = new SetupState();
        states[TEMPO_TAP] = new TempoTapState();
        states[RENDER]    = new RenderState();
        currentState = SETUP;
        // The initial state is entered during construction, so its notification fires before any
        // listener added afterwards.
        states[currentState].enter(this);
        // EventCodec writes events here little-endian; the backing array is passed to
        // NativeApi.Process.
        byteBuffer = ByteBuffer.allocate(BLOCK_SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    private EngineState currentState() { return states[currentState]; }

    public void setProcessor(com.sellavo.seqvence.audioprocess.AudioEngine generator) {
        this.generator = generator;
    }

    public int getStateIndex() { return currentState; }
    public String getOpenedPath() { return filename_opened; }

    /** Route the render inputs to the current state. */
    public void dispatch(int start, int end, int formatId, String filePath) {
        // Only SetupState acts on the inputs; in the other states they are dropped.
        currentState().configure(this, start, end, formatId, filePath);
    }

    @Override
    public void onTick() {
        currentState().update(this);
    }

    boolean isFinished() {
        return finishedFlag;
    }

    public void setSequence(EventCollector sequence) {
        this.sequence = sequence;
    }

    /**
     * Exit runs on the old state and enter on the new one after the index changes, so enter sees
     * getStateIndex() == newState.
     */
    void changeState(int newState) {
        states[currentState].exit(this);
        currentState = newState;
        states[currentState].enter(this);
    }

    void setTimeBudget(double value) { time_budget_ms = value; }

    /** Set the render inputs and reset the render position. */
    void configure(int start, int end, int formatId, String filePath) {
        start_block = start;
        end_block = end;
        file_format = formatId;
        filename = filePath;
        // Stays null until closeStream, so getOpenedPath names a file only after a render
        // completes.
        filename_opened = null;
        finishedFlag = false;
        next_block = start;
        sample_counter = 0;
    }

    /** Open the export stream. */
    void openStream() {
        NativeApi.OpenAudioFileStream(file_format, filename, 0.8F);
    }

    void closeStream() {
        NativeApi.CloseAudioFileStream();
        filename_opened = filename;
    }

    // control audio engine stream
    void startOutput() {
        generator.setRendering(true);
    }

    void stopOutput() {
        generator.setRendering(false);
    }

    /**
     * Render blocks of the selected range: collect the events of block
     * {@code next_block}, process them natively and write the samples to the
     * file stream; repeat until {@code next_block} reaches {@code end_block} or the time
     * budget of this tick is used up. Then report the progress.
     */
    void renderAll() {
        long startTime = System.currentTimeMillis();
        int end_of_block = 0;
        boolean time_budget_exceeded;
        notes.clear();
        do {
            double block_bpm = sequence.getBpmAt(next_block);

            double resolution = sequence.getTiming().ticksPerBeat;
            // block length in samples at the block's tempo
            double block_length_in_samples = 60.0 / block_bpm / resolution * FRAME_RATE;
            notes.clear();

            // one block at a time
            sequence.collectEvents(next_block, next_block + 1, notes);
            // rebase the events to the start of the block
            for (int i = 0; i < notes.size(); ++i) {
                EventBase e = notes.get(i);
                // All events of a block are placed at its first sample.
                e.sampleOffset = 0;
                e.absFramePos = sample_counter;
            }

            long start_of_block = sample_counter;

            ++next_block;
            {
                // Rounded to the nearest sample: 0 + 5512.5 + 0.5 gives 5513.
                long block_end_sample_counter = (long)(sample_counter + block_length_in_samples + 0.5 );
                int block_raw_length = (int)(block_end_sample_counter - start_of_block);
                if (pcm.length < 2 * block_raw_length) {
                    pcm = new short[2 * block_raw_length];
                }

                sample_counter = block_end_sample_counter;

                EventCodec.writeEvents(notes, byteBuffer);

                NativeApi.Process(start_of_block, block_raw_length, byteBuffer.array(), outBytes, pcm);

                NativeApi.WriteAudioFileStream(pcm, block_raw_length);
            }

            // Blocks start_block up to end_block - 1 are rendered, and at least one block.
            end_of_block = next_block >= end_block ? 1 : 0;

            // Stop at 90% of the measured tick interval; the do-while still renders at least one
            // block per tick.
            time_budget_exceeded = System.currentTimeMillis() - startTime >= time_budget_ms * 0.9;
        } while (0 == end_of_block && !time_budget_exceeded);


        // Example: start 0, end 8 and next 2 give 25.
        double percentCompleted = end_block > start_block
                ? (double)(next_block - start_block) / (end_block - start_block) * 100.0 : 100.0;
        notifyListeners(2, (int)percentCompleted, null);

        if(0 != end_of_block) {
            finishedFlag = true;
        }
    }

    private final EngineState [] states;
    private int currentState = SETUP;

    private long sample_counter = 0;

    private byte[] outBytes;
    private short [] pcm;

    private ByteBuffer byteBuffer;

    private int start_block;
    private int end_block;
    private int file_format;
    private String filename;

    private int next_block = 0;

    private boolean finishedFlag;

    private double time_budget_ms;

    List<EventBase> notes;

}
