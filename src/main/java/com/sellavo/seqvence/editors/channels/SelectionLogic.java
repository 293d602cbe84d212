package com.sellavo.seqvence.editors.channels;

/**
 * High level interface for custom channels selection behaviour
 */

public interface SelectionLogic {

    /**
     * ChannelListView calls these before notifying its own listener.
     */
    void applyClick(ChannelListView listView, Channel channel);
    void applyLongClick(ChannelListView listView, Channel channel);
}
