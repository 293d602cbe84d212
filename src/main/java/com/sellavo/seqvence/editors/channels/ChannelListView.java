/*
 * A scrolling container that inflates a layout of channel rows, finds each row by id and acts as
 * the one ChannelListener for all of them. Row events are turned into channel indices and passed
 * to a ChannelListListener. Clicks and long clicks first go through a pluggable SelectionLogic,
 * which changes activation and selection on the rows. Selection and activation queries scan the
 * rows on every call, so no separate selection state is kept. initChannels must run before the
 * other methods, and setSelectionLogic before the first click.
 */
package com.sellavo.seqvence.editors.channels;

import android.content.Context;
import android.view.LayoutInflater;

import app.util.codec.Preconditions;
import app.core.lib.view.ids.ChannelIdProvider;

import com.sellavo.seqvence.editors.view.ScrollViewChannels;

import java.util.Arrays;

/**
 * Scrollable list of channel views
 */

public class ChannelListView extends ScrollViewChannels implements Channel.ChannelListener {

    private Channel[] channels;
    private SelectionLogic selectionLogic;
    private ChannelListListener listener;
    /**
     * Equals channels.length once initChannels has run.
     */
    private int numChannels;

    public interface ChannelListListener {
        void onVolumeChanged(int channel, int volume);
        void onButtonPressed(int channel, int buttonId);
        void onChannelNumberClicked(int channel);
        void onChannelClicked(int channel);
        void onChannelLongClicked(int channel);
        void onChannelSolo(int channel);
    }

    public int getNumChannels(){
        return numChannels;
    }

    /**
     * Indices outside 0..numChannels-1 fail the Preconditions check.
     */
    public Channel getChannel(int index){
        Preconditions.check(index>=0 && index<getNumChannels());
        return channels[index];
    }

    /**
     * Collects the indices of selected rows into a scratch array sized for all rows, then trims
     * it. With rows 1 and 4 selected out of 12, cnt ends at 2 and the result is {1, 4}.
     */
    public int[] getSelectedChannels() {
        int[] tmpcha=new int[channels.length];
        int cnt=0;
        for(int i=0;i<channels.length;i++){
            if(channels[i].isChannelSelected()){
                tmpcha[cnt++]=i;
            }
        }
        return Arrays.copyOf(tmpcha, cnt);
    }

    /**
     * Returns the first active row, or -1 when none is active.
     */
    public int getActivatedItemPosition(){
        for(int i=0;i<channels.length;i++){
            if(channels[i].isChannelActive()){
                return i;
            }
        }
        return -1;
    }

    public int getNumActivated(){
        int cnt=0;
        for(int i=0;i<channels.length;i++){
            if(channels[i].isChannelActive()){
                cnt++;
            }
        }
        return cnt;
    }

    public int getSelectedItemPosition(){
        for(int i=0;i<channels.length;i++){
            if(channels[i].isChannelSelected()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts selected rows; the selection logic branches on this number.
     */
    public int getNumSelected(){
        int cnt=0;
        for(int i=0;i<channels.length;i++){
            if(channels[i].isChannelSelected()){
                cnt++;
            }
        }
        return cnt;
    }


    public void setListener(ChannelListListener listener){
        this.listener=listener;
    }

    /**
     * Indices outside the array are ignored. This does not clear the activation of other rows.
     */
    public void setActivatedChannel(int index){
        if(index>=0 && index < channels.length){
            channels[index].setChannelActive(true);
        }
    }

    public void setSelectionLogic(SelectionLogic selectionLogic) {
        this.selectionLogic = selectionLogic;
    }

    /**
     * The layout must contain views that implement Channel, at the ids idSource returns for
     * 0..numChannels-1. A missing id makes findViewById return null, so setIndex fails. A view of
     * another type fails the cast. Each row gets its position and this view as its listener.
     */
    public void initChannels(int layoutId, int numChannels, ChannelIdProvider idSource){
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        this.numChannels=numChannels;
        // pre-initialize channels views
        channels=new Channel[this.numChannels];
        for(int i=0;i<this.numChannels;i++){
            int viewId=idSource.getChannelId(i);
            channels[i]=(Channel)findViewById(viewId);
            channels[i].setIndex(i);
            channels[i].setListener(this);
        }

    }

    @Override
    public void onChannelClick(Channel channel) {
        selectionLogic.applyClick(this, channel);

        if(listener!=null){
            listener.onChannelClicked(channel.getIndex());
        }
    }

    /**
     * As with clicks, selection changes are applied before the outer listener is called.
     */
    @Override
    public void onChannelLongClick(Channel channel) {
        selectionLogic.applyLongClick(this, channel);

        if(listener!=null){
            listener.onChannelLongClicked(channel.getIndex());
        }
    }

    @Override
    public void onChannelVolumeChanged(Channel channel, int volume) {
        if(listener!=null){
            listener.onVolumeChanged(channel.getIndex(), volume);
        }
    }

    @Override
    public void onChannelPanChanged(Channel channel, float pan) {

    }

    @Override
    public void onChannelNumberClick(Channel channel){
        if(listener!=null){
            listener.onChannelNumberClicked(channel.getIndex());
        }
    }

    @Override
    public void onChannelSolo(Channel channel) {
        if(listener!=null){
            listener.onChannelSolo(channel.getIndex());
        }
    }

    @Override
    public void onChannelButtonPressed(Channel channel, int id) {
        if(listener!=null){
            listener.onButtonPressed(channel.getIndex(), id);
        }
    }

    @Override
    public void onChannelSelectionChanged(Channel channel, boolean selected) {

    }

    public void deselectAll(){
        for(int i=0;i<channels.length;i++){
            channels[i].setChannelSelected(false);
        }
    }

    public void deactivateAll(){
        for(int i=0;i<channels.length;i++){
            channels[i].setChannelActive(false);
        }
    }

    /**
     * Channels outside 0..length-1 fail the Preconditions check.
     */
    public void flashChannel(int channel){
        Preconditions.check(channel>=0 && channel<channels.length);
        channels[channel].flash();
    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setChannelVolume(int channel, int volume){
        channels[channel].setVolume(volume);
    }

    public void setChannelsMuteSoloState(int[] states){
        // Only the first min(states.length, rows) rows change; extra entries on either side are
        // ignored.
        int minimum=Math.min(states.length, channels.length);
        for(int i=0;i<minimum;i++){
            // keep the upper state bits, replace the low 4 mute/solo bits
            int tmp=(channels[i].getState() & ~0xf) | states[i];
            // For a row state of 0x35 and states[i] of 0x2, tmp is 0x30 | 0x2 = 0x32, and setState
            // then redraws the row.
            channels[i].setState(tmp);
        }
    }

    public void setChannelTitle(int channel, String title){
        channels[channel].setTitle(title);
    }

    public ChannelListView(Context context) {
        super(context);
    }

}
