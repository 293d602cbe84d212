/*
 * A mixer strip that implements Channel on a FrameLayout. It inflates a layout with a title,
 * diode, active switch, solo button, volume seek bar and pan knob, and reports user actions on
 * them to one ChannelListener, passing itself as the channel. Calls from the owner push values
 * back in: setTitle, setVolume and setPan set widgets, flash fades the diode, and setState stores
 * the state and recolors the solo button and the switch. The selection and activity setters do
 * nothing, and their queries return false.
 */
package com.sellavo.seqvence.editors.fragment_mixer_drums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.Channel;
import com.sellavo.seqvence.editors.view.KnobView1;
import com.sellavo.seqvence.editors.view.TextViewDiode;

public class ViewChannelMixer1 extends FrameLayout implements Channel, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
        KnobView1.KnobListener
{

    private Channel.ChannelListener listener;
    private TextView titleView;
    private TextViewDiode diode;
    private Switch activeSwitch;
    private Button soloButton;
    private SeekBar volumeBar;
    private KnobView1 panKnob;
    private TextView indexView;

    /**
     * Voice index reported through getIndex and shown one-based by updateIndexLabel when an index
     * label exists.
     */
    private int index;
    /**
     * Only bits 1, 2 and 4 are read, in updateColors.
     */
    private int state;

    /**
     * Solo button text colors for the highlighted and normal case, read once in initViews.
     */
    private int activeColor, inactiveColor;

    public ViewChannelMixer1(Context context)
    {
        super(context);
        initViews(context);
    }

    public ViewChannelMixer1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ViewChannelMixer1(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {

        LayoutInflater.from(context).inflate(R.layout.channel_mixer1, this);

        titleView = findViewById(R.id.textTitle);

        volumeBar = findViewById(R.id.seekVolume);
        volumeBar.setOnSeekBarChangeListener(this);

        diode = findViewById(R.id.textDiode);

        activeSwitch = findViewById(R.id.switchActive);
        // The switch gets both a checked-change and a click listener. onCheckedChanged does
        // nothing, and only a tap reaches the listener through onClick, so setChecked from
        // updateColors does not feed back.
        activeSwitch.setOnCheckedChangeListener(this);

        activeSwitch.setOnClickListener(this);

        soloButton = findViewById(R.id.btnSolo);
        soloButton.setOnClickListener(this);

        panKnob = findViewById(R.id.knobPan);
        panKnob.setKnobListener(this);

        activeColor = context.getResources().getColor(R.color.colorSecondary3);
        inactiveColor = context.getResources().getColor(R.color.colorPrimaryDark);
    }

    private void updateIndexLabel()
    {
        if (null != indexView)
        {
            // Index 0 is shown as 1.
            indexView.setText(Integer.toString(index + 1));
        }
    }

    @Override
    public void setIndex(int index)
    {
        this.index = index;
        updateIndexLabel();
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public void setChannelSelected(boolean flag)
    {

    }

    @Override
    public void setChannelActive(boolean flag)
    {

    }

    @Override
    public void flash()
    {
        if (null!=diode)
        {
            diode.startFade();
        }
    }

    @Override
    public void setTitle(String text)
    {
        if (null != titleView)
        {
            titleView.setText(text);
        }
    }

    @Override
    public void setState(int s) {
        state = s;
        updateColors();
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public boolean isChannelSelected()
    {
        return false;
    }

    @Override
    public boolean isChannelActive()
    {
        return false;
    }

    @Override
    public void setListener(ChannelListener l)
    {
        listener = l;
    }

    private void updateColors()
    {
        int solidColor = inactiveColor;
        boolean active = false;
        // Bits are tried in order 1, 2, 4. State 1 turns the switch on with the normal color, 2
        // turns it off, and 4 turns it on with the active color. With none set the switch is off
        // and the color normal, and state 5 counts as bit 1.
        if (0!=(state&1))
        {
            active = true;
        }
        else if (0!=(state&2))
        {
            active = false;
        }
        else if (0!=(state&4))
        {
            solidColor = activeColor;
            active = true;
        }

        if (null!=soloButton)
        {
            soloButton.setTextColor(solidColor);
        }

        if (null!=activeSwitch)
        {
            activeSwitch.setChecked(active);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Views are told apart by id, so the solo button and switch need distinct ids; the switch
        // reports its checked state after the tap.
        if (view.getId()==soloButton.getId())
        {
            if (null != listener)
            {
                listener.onChannelSolo(this);
            }
        }
        else if (view.getId()==activeSwitch.getId())
        {
            if (null!=listener)
            {
                boolean selected = activeSwitch.isChecked();
                listener.onChannelSelectionChanged(this, selected);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (seekBar.getId()==volumeBar.getId())
        {
            // Only user drags are passed on, so the programmatic setProgress in setVolume does not
            // echo back to the listener as a volume change.
            if (fromUser)
            {
                if (null != listener)
                    listener.onChannelVolumeChanged(this, progress);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
    }

    @Override
    public void setVolume(int volume)
    {
        if (null!=volumeBar)
            volumeBar.setProgress(volume);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void setPan(float pan)
    {
        if (null!=panKnob)
        {
            panKnob.setValue(pan);
        }
    }

    @Override
    public void onKnobChanged(KnobView1 view, double value) {
        // The knob's double value is narrowed to float for the listener.
        if (view.getId() == panKnob.getId()) {
            if (null != listener)
                listener.onChannelPanChanged(this, (float) value);
        }
    }
}
