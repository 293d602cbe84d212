/*
 * A channel row that is a FrameLayout and reports clicks and long clicks on itself to a
 * ChannelListener. Selection and activation are kept in the view's own selected and activated
 * flags. A separate int state is set from outside and turned into highlights by the subclass
 * through refreshState. Subclasses fill the protected child views. diode and title may stay null,
 * but numberLabel must exist before setIndex is called.
 */
package com.sellavo.seqvence.editors.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellavo.seqvence.editors.view.TextViewDiode;
import com.sellavo.seqvence.editors.view.TextViewHighlight1;

public abstract class AbstractChannelView extends FrameLayout
        implements Channel, View.OnClickListener, View.OnLongClickListener{

    // flashing led indicator
    protected TextViewDiode diode;

    // symbolic number, syncs with current channel
    protected TextViewHighlight1 numberLabel;

    // highlightable channel label
    protected TextViewHighlight1 highlightChannel;

    // visible channel title
    protected TextView title;

    /**
     * Zero-based position in the list, shown one-based in numberLabel.
     */
    protected int index;

    // current state holder
    protected int state;

    /**
     * Receives click and long-click callbacks; while it is null, clicks are ignored.
     */
    protected ChannelListener listener;

    /**
     * Subclasses redraw from state and the activated flag here; it runs after setState and
     * setChannelActive.
     */
    protected abstract void refreshState();

    public AbstractChannelView(Context context) {
        super(context);
    }

    public AbstractChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChannelSelected() {
        return isSelected();
    }

    /**
     * Shows the index one-based, so index 0 displays "1"; numberLabel must be non-null here.
     */
    private void updateNumberLabel() {
        numberLabel.setText(Integer.toString(index+1));
    }

    @Override
    public boolean isChannelActive() {
        return isActivated();
    }

    @Override
    public void setVolume(int volume) {}

    @Override
    public void setPan(float pan) {}

    @Override
    public void flash() {
        if(diode!=null){
            diode.startFade();
        }
    }

    /**
     * The bits are tested in priority order, so the first match among 0x01, 0x02 and 0x04 wins:
     * state 0x05 takes the 0x01 branch, which highlights the number but not the channel. If none
     * of the three bits is set, both highlights keep their previous values.
     */
    protected void updateHighlights(){
        if(highlightChannel==null || numberLabel==null){
            return;
        }
        // highlight depends on the state bits 0x01, 0x02 and 0x04
        if((state & 0x01)!=0){
            highlightChannel.setHighlight(false);
            numberLabel.setHighlight(true);
        }else if((state & 0x02)!=0){
            highlightChannel.setHighlight(false);
            numberLabel.setHighlight(false);
        }else if((state & 0x04)!=0){
            highlightChannel.setHighlight(true);
            numberLabel.setHighlight(true);
        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int  getState(){
        return state;
    }

    @Override
    public void onClick(View view) {
        if(listener!=null){
            if(view==this){
                // main click
                listener.onChannelClick(this);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(listener!=null){
            if(view==this){
                // main long click
                listener.onChannelLongClick(this);
            }
        }
        return true;
    }

    @Override
    public void setChannelActive(boolean active) {
        // The flag is set first so that refreshState sees the new activation.
        setActivated(active);
        refreshState();
    }

    @Override
    public void setIndex(int index) {
        this.index=index;
        updateNumberLabel();
    }

    @Override
    public void setListener(ChannelListener channelListener) {
        this.listener=channelListener;
    }

    @Override
    public void setChannelSelected(boolean selected) {
        // Only the selected flag changes; refreshState is not called.
        setSelected(selected);
    }

    @Override
    public void setState(int state) {
        // The new value is stored before refreshState so the redraw uses it.
        this.state = state;
        refreshState();
    }

    @Override
    public void setTitle(String title) {
        if(this.title!=null){
            this.title.setText(title);
        }
    }
}
