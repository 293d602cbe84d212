package app.component.ui;

/**
 * Editor state of the piano roll (view 4): the channel, its instrument and the pattern slot being
 * edited.
 */
public class ChannelSubset {
    public int channel = 102;
    public int instrumentId = 202;
    public int patternId = 0;
}
