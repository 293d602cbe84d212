package app.audio.sequencer;

/**
 * A state of the {@link AudioEngine}. Each state implements {@code enter},
 * {@code update} and {@code exit}, plus a {@code configure} entry point used to
 * pass render inputs to the current state.
 *
 * <p>The states are {@link SetupState}, {@link TempoTapState} and
 * {@link RenderState}.</p>
 */
public abstract class EngineState {

    /** Called when the engine transitions into this state. */
    public abstract void enter(AudioEngine engine);

    /**
     * Passes render inputs to the state.
     *
     * <ul>
     *   <li>{@link SetupState} stores {start, end, formatId, filePath} and
     *       requests the transition to the tap state.</li>
     *   <li>{@link TempoTapState} and {@link RenderState} ignore the inputs.</li>
     * </ul>
     */
    public abstract void configure(AudioEngine engine, int start, int end,
                                   int formatId, String filePath);

    /** Called every tick while in this state. */
    public abstract void update(AudioEngine engine);

    /** Called when the engine transitions out of this state. */
    public abstract void exit(AudioEngine engine);
}
