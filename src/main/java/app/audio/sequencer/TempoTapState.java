package app.audio.sequencer;

/**
 * Measures the time between timer ticks over three ticks, sets it as the
 * engine's per-tick time budget and then starts rendering.
 */
public class TempoTapState extends EngineState {

    /**
     * Counts ticks since enter; reaching 3 ends the measurement.
     */
    private int tapCount;
    private long tapStartMillis;

    @Override
    public void enter(AudioEngine engine) {
        engine.notifyListeners(4, null, null);
        // Reset so every entry measures afresh.
        tapCount = 0;

        engine.notifyListeners(1, null, null);
    }

    @Override
    public void update(AudioEngine engine) {
        if (tapCount == 0) {
            tapStartMillis = System.currentTimeMillis();
        }
        // The fourth tick closes three intervals since the first: ticks at 0, 20, 40 and 60 ms
        // give 60 / 3 = 20 ms per tick.
        if (tapCount == 3) {
            double msPerTick = (System.currentTimeMillis() - tapStartMillis) / 3.0;
            engine.setTimeBudget(msPerTick);
            // Tick interval known: start the real rendering.
            engine.changeState(AudioEngine.RENDER);
        } else {
            tapCount++;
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
