package app.component.ui;

/**
 * Editor state of the step sequencer (view 3): the drum channel, its instrument and the pattern
 * slot being edited.
 */
public class NoteEditParams {
    public int labelId = 101;
    public int instrumentId = 201;
    public int patternId = 0;
}
