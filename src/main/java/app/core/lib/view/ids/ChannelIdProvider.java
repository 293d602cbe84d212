package app.core.lib.view.ids;

/**
 * Gives the view id of the row that shows a channel.
 */
public interface ChannelIdProvider {
    int getChannelId(int index);
}
