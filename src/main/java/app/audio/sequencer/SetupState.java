package app.audio.sequencer;

/**
 * Idle state that waits for the render parameters, then starts the output
 * and moves on to the tap state.
 */
public class SetupState extends EngineState {

    @Override
    public void enter(AudioEngine engine) {
        engine.notifyListeners(4, null, null);
    }

    /**
     * Only this state acts on dispatch; the other states drop the inputs.
     */
    @Override
    public void configure(AudioEngine engine, int start, int end,
                          int formatId, String filePath) {
        // Parameters arrived: start output and store the block range, format and path.
        engine.startOutput();
        // Resets the finished flag, next block and sample counter, so each accepted request
        // renders from its start block at sample 0.
        engine.configure(start, end, formatId, filePath);

        // Measure the tick interval before rendering.
        engine.changeState(AudioEngine.TEMPO_TAP);
    }

    @Override
    public void exit(AudioEngine engine) {
    }

    @Override
    public void update(AudioEngine engine) {
        // Nothing to do until the parameters arrive.
    }
}
