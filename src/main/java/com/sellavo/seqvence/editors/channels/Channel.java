/*
 * The contract between a channel row view and its list. The list drives each row through setters
 * for index, title, volume, pan, state, activation and selection. The row reports user input back
 * through the nested ChannelListener.
 */
package com.sellavo.seqvence.editors.channels;

/**
 * Contract for a channel view
 */

public interface Channel {

    void setChannelActive(boolean active);

    boolean isChannelSelected();

    void setIndex(int index);

    int getIndex();

    void setTitle(String title);

    boolean isChannelActive();

    void setVolume(int volume);

    void setPan(float pan);

    void flash();

    void setListener(ChannelListener channelListener);

    void setState(int state);

    int getState();

    void setChannelSelected(boolean selected);

    /**
     * Callbacks from a row to its owner; ChannelListView implements them and turns each channel
     * into its index.
     */
    interface ChannelListener {
        void onChannelClick(Channel channel);

        void onChannelLongClick(Channel channel);

        void onChannelVolumeChanged(Channel channel, int volume);

        void onChannelPanChanged(Channel channel, float pan);

        void onChannelNumberClick(Channel channel);

        void onChannelSolo(Channel channel);

        void onChannelButtonPressed(Channel channel, int id);

        void onChannelSelectionChanged(Channel channel, boolean selected);
    }
}
