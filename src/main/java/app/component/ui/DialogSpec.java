package app.component.ui;

/**
 * Editor state of the drum mixer (view 5): the id of the drum channel it shows.
 */
public class DialogSpec {
    public int channelIndex = 101;
}
