/*
 * Supplies a ChannelSelectionHolder to callers that need the current channel selection.
 */
package com.sellavo.seqvence.editors.channels;

public interface ChannelSelectionSource {
    ChannelSelectionHolder getSelection();
}
