package midifile;

import java.util.List;

/**
 * The contents of a MIDI file: one Pattern per track.
 */
public class Project {

    private final List<Pattern> patterns;

    protected Project(List<Pattern> patterns) {
        this.patterns = patterns;
    }

    public List<Pattern> getPatterns() {
        return patterns;
    }
}
