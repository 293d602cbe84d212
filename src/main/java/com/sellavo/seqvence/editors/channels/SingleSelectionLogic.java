/*
 * Selection rules for a channel list that allows at most one selected row, using the same
 * activation step as the multiple-selection rules. A long click selects the clicked row, replacing
 * any other selection, or deselects it if it was already the selected one. A plain click never
 * selects; it only clears an existing selection.
 */
package com.sellavo.seqvence.editors.channels;

import app.util.codec.Preconditions;

public class SingleSelectionLogic implements SelectionLogic {

    /**
     * Activation moves to the clicked row. Two or more active rows fail the Preconditions check.
     */
    private void applyActivation(ChannelListView listView, Channel channel){
        int numActivated=listView.getNumActivated();
        if(numActivated==0){
            channel.setChannelActive(true);
        }else if(numActivated==1){
            if(!channel.isChannelActive()){
                // move activation to this channel
                listView.deactivateAll();
                channel.setChannelActive(true);
            }
        }else if(numActivated>1){
            Preconditions.check(false);
        }
    }

    public void applyClick(ChannelListView listView, Channel channel){
        applyActivation(listView, channel);
        int numSelected=listView.getNumSelected();
        // With a different row selected, a click clears the selection instead of moving it: with
        // row 2 selected, clicking row 5 leaves nothing selected.
        if(0==numSelected) {
            // nothing selected, nothing to change
        }else if(1==numSelected){
            if(channel.isChannelSelected()){
                channel.setChannelSelected(false);
            }else{
                listView.deselectAll();
            }
        }else{
            Preconditions.check(false);
        }
    }

    public void applyLongClick(ChannelListView listView, Channel channel){
        applyActivation(listView, channel);
        int numSelected=listView.getNumSelected();
        // With nothing selected, a long click selects the clicked row. A second selected row fails
        // the Preconditions check.
        if(0==numSelected) {
            channel.setChannelSelected(true);
        }else if(1==numSelected){
            if(channel.isChannelSelected()){
                channel.setChannelSelected(false);
            }else{
                listView.deselectAll();
                channel.setChannelSelected(true);
            }
        }else{
            Preconditions.check(false);
        }
    }
}
