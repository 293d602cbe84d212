/*
 * Mutable bundle of note placement values; clone copies each field into a new instance without
 * calling Object.clone.
 */
package app.sequence;

public class Params {
    public int track;
    public int tick;
    public int instrumentId;
    public int patternIndex;
    public int length;

    @Override
    public Params clone() {
        Params params = new Params();

        params.track = track;
        params.tick = tick;
        params.instrumentId = instrumentId;
        params.patternIndex = patternIndex;
        params.length = length;

        return params;
    }
}
