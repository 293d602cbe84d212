package app.audio.sequencer;

/**
 * Rendering state while the native audio engine is busy rendering audio.
 */
public class RenderState extends EngineState {

    @Override
    public void enter(AudioEngine engine) {
        engine.notifyListeners(4, null, null);

        // Open the export stream, streaming the rendered audio to a file.
        engine.openStream();
    }

    @Override
    public void update(AudioEngine engine) {
        // The do-while in renderAll writes at least one block per tick until the range ends.
        if (!engine.isFinished()) {
            // Render a batch of blocks each timer tick.
            engine.renderAll();
        } else {
            // Rendering complete.
            // Close the rendering stream, stop the output.
            engine.changeState(AudioEngine.SETUP);
            // The switch to SETUP above has already notified 4; code 3 follows only after the
            // stream is closed and output stopped.
            engine.closeStream();
            engine.stopOutput();
            engine.notifyListeners(3, null, null);
        }
    }

    @Override
    public void configure(AudioEngine engine, int start, int end,
                          int formatId, String filePath) {
    }

    @Override
    public void exit(AudioEngine engine) {
    }
}
