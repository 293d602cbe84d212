/*
 * A channel row with a volume SeekBar and several buttons. It forwards each child's click to a
 * ChannelListener according to the child's resource id, and forwards user slider moves as volume
 * changes. It never reports itself selected and ignores selection changes, and flash and pan do
 * nothing. Subclasses fill the protected child views and implement refreshState, which runs after
 * setState. numberLabel must exist before setIndex is called.
 */
package com.sellavo.seqvence.editors.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.view.TextViewHighlight1;

/**
 * Common base for channel views with a volume slider and solo, settings, replace sound and add buttons (no selection)
 */

public abstract class AbstractSliderChannelView extends FrameLayout
        implements Channel, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    // symbolic number, syncs with current channel
    protected TextViewHighlight1 numberLabel;

    // highlightable channel label
    protected TextViewHighlight1 highlightChannel;

    // visible channel title
    protected TextView title;

    /**
     * May be null; then setVolume is ignored and progress events are dropped.
     */
    protected SeekBar volumeBar;

    protected ViewGroup content;

    protected int index;

    // current state holder
    protected int state;

    /**
     * When null, clicks and slider moves are not reported.
     */
    protected ChannelListener listener;

    protected abstract void refreshState();

    public AbstractSliderChannelView(Context context) {
        super(context);
    }

    public AbstractSliderChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractSliderChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChannelSelected() {
        // Always false, so ChannelListView never counts these rows as selected.
        return false;
    }

    private void updateNumberLabel() {
        // One-based display: index 3 shows "4". numberLabel must be non-null.
        numberLabel.setText(Integer.toString(index+1));
    }

    @Override
    public boolean isChannelActive() {
        return isActivated();
    }

    @Override
    public void setVolume(int volume) {
        // setProgress reports fromUser false to onProgressChanged, so a volume pushed in from
        // outside is not echoed back to the listener.
        if(volumeBar!=null){
            volumeBar.setProgress(volume);
        }
    }

    @Override
    public void setPan(float pan) {}

    @Override
    public void flash() {}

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
        // Dispatch by child view id, which only takes effect for children that have this object
        // registered as their click listener. The settings, replace-sound and add-new buttons pass
        // ids 2, 3 and 4 to onChannelButtonPressed.
        if(listener!=null){
            if(view.getId()==R.id.textChanNum){
                listener.onChannelNumberClick(this);
            }else if(view.getId()==R.id.textSolo){
                listener.onChannelSolo(this);
            }else if(view.getId()==R.id.imgBtnSettings){
                listener.onChannelButtonPressed(this, 2);
            }else if(view.getId()==R.id.imgBtnReplaceSound){
                listener.onChannelButtonPressed(this, 3);
            }else if(view.getId()==R.id.btnAddNew){
                listener.onChannelButtonPressed(this, 4);
            }
        }
    }

    /**
     * Only user drags are forwarded, with progress passed unchanged as the volume.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(volumeBar!=null){
            if(fromUser){
                if(listener!=null){
                    listener.onChannelVolumeChanged(this, progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void setChannelActive(boolean active) {
        // Unlike setState, this does not call refreshState.
        setActivated(active);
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
    public void setChannelSelected(boolean selected) {}

    @Override
    public void setState(int state) {
        // Stored before refreshState so the redraw reads the new value.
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
