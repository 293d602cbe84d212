/*
 * An Observable that stores one selected channel index, with -1 meaning none, and gives itself a
 * fixed observable id in its constructor.
 */
package com.sellavo.seqvence.editors.channels;

import app.observer.Observable;

/**
 * Channel selection holder
 */

public class ChannelSelectionHolder extends Observable {

    private int selectedIndex=-1;

    public ChannelSelectionHolder(){
        super.setId(58903983);
    }

    public void resetSelection(int index){
        selectedIndex=index;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

}
