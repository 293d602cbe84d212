/*
 * Selection rules for a channel list that allows several selected rows but at most one active row.
 * Every click first moves activation to the clicked row. A long click then toggles that row's
 * selection. A plain click toggles it only while some row is already selected, so the first
 * selection has to come from a long click.
 */
package com.sellavo.seqvence.editors.channels;

import app.util.codec.Preconditions;

public class MultipleSelectionLogic implements SelectionLogic {

    /**
     * Activation moves to the clicked row unless it is already active. More than one active row
     * fails the Preconditions check.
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
        if(0!=numSelected){
            if(channel.isChannelSelected()){
                channel.setChannelSelected(false);
            }else{
                channel.setChannelSelected(true);
            }
        }
    }

    public void applyLongClick(ChannelListView listView, Channel channel){
        applyActivation(listView, channel);
        int numSelected=listView.getNumSelected();
        if(channel.isChannelSelected()==true){
            if(0==numSelected){
                Preconditions.check(false);
            }else if(1==numSelected){
                channel.setChannelSelected(false);
            }else{
                channel.setChannelSelected(false);
            }
        }else{
            channel.setChannelSelected(true);
        }
    }

}
