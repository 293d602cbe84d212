/*
 * Builds the wide detail view of one drum channel from the three-part horizontal layout. It binds
 * the solo and number labels, the controls group and the volume seek bar into inherited fields. It
 * makes itself the listener for the bar, both labels, and the settings and replace-sound buttons.
 * refreshState maps the low state bits to the solo and number highlights, so state 1 lights the
 * number label and not the solo label.
 */
package com.sellavo.seqvence.editors.channels_drums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.AbstractSliderChannelView;

public class ViewChannelDetailsH1Drums extends AbstractSliderChannelView
{

    public ViewChannelDetailsH1Drums(Context context)
    {
        super(context);
        initViews(context);
    }

    public ViewChannelDetailsH1Drums(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ViewChannelDetailsH1Drums(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {

        LayoutInflater.from(context).inflate(R.layout.channel_details_3horiz, this);
        highlightChannel = findViewById(R.id.textSolo);
        numberLabel = findViewById(R.id.textChanNum);
        content = findViewById(R.id.groupControls);

        // The bar is bound and listened to only when the layout supplies a SeekBar under this id;
        // any other view or none leaves it unset here.
        View view = findViewById(R.id.seekVolume);
        if (view instanceof SeekBar)
        {
            volumeBar = (SeekBar) view;
            if (null!=volumeBar)
            {
                volumeBar.setOnSeekBarChangeListener(this);
            }
        }

        // Both labels are used without null checks, so the layout must contain them.
        numberLabel.setOnClickListener(this);
        highlightChannel.setOnClickListener(this);

        numberLabel.setBackgroundIds(R.drawable.circle_stroke2dp_primary1_inset,
                R.drawable.circle_stroke2dp_white_inset);
        numberLabel.setTextColorIds(getResources().getColor(R.color.colorPrimary1),
                getResources().getColor(R.color.colorWhite));

        highlightChannel.setBackgroundIds(R.drawable.circle_primary3_inset,
                R.drawable.circle_secondary3_inset);
        highlightChannel.setTextColorIds(getResources().getColor(R.color.colorPrimary2),
                getResources().getColor(R.color.colorPrimary1));

        // The settings button is required by the layout, while the replace-sound button below is
        // optional and wired only when present.
        View imageButton = findViewById(R.id.imgBtnSettings);
        imageButton.setOnClickListener(this);

        imageButton = findViewById(R.id.imgBtnReplaceSound);
        if (null != imageButton)
        {
            imageButton.setOnClickListener(this);
        }

        setState(1);
    }

    @Override
    protected void refreshState()
    {
        // the lowest state bits (1, 2, 4) pick the highlight combination
        int activityState = state&0x0f;
        // Bits are tried in order 1, 2, 4 and the first set one wins: state 0x13 masks to 3, bit 1
        // is set, so the number label lights and the solo label does not. With none of the three
        // bits set, as for 0 or 8, both highlights stay as they were.
        if (0!=(activityState&1))
        {
            highlightChannel.setHighlight(false);
            numberLabel.setHighlight(true);
        }
        else if (0!=(activityState&2))
        {
            highlightChannel.setHighlight(false);
            numberLabel.setHighlight(false);
        }
        else if (0!=(activityState&4))
        {
            highlightChannel.setHighlight(true);
            numberLabel.setHighlight(true);
        }
    }
}
