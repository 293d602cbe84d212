/*
 * Builds the wide detail view of one track channel with the same layout and wiring as the drum
 * detail view. It binds the solo and number labels, the controls group and an optional volume seek
 * bar, and the settings and replace-sound buttons report to this view. Its refreshState differs:
 * bit 0x10 makes the controls group visible, and only then do the low bits set the highlights,
 * with a mapping of their own.
 */
package com.sellavo.seqvence.editors.channels_tracks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.AbstractSliderChannelView;

public class ViewChannelDetailsH1Tracks extends AbstractSliderChannelView
{

    public ViewChannelDetailsH1Tracks(Context context)
    {
        super(context);
        initViews(context);
    }

    public ViewChannelDetailsH1Tracks(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ViewChannelDetailsH1Tracks(Context context, AttributeSet attrs, int defStyleAttr)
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

        // Only a real SeekBar under this id is bound and listened to.
        View view = findViewById(R.id.seekVolume);
        if (view instanceof SeekBar)
        {
            volumeBar = (SeekBar) view;
            if (null!=volumeBar)
            {
                volumeBar.setOnSeekBarChangeListener(this);
            }
        }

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

        // The settings button has no null check, so the layout must contain it; the replace-sound
        // button is wired only if present.
        View imageButton = findViewById(R.id.imgBtnSettings);
        imageButton.setOnClickListener(this);

        imageButton = findViewById(R.id.imgBtnReplaceSound);
        if (null!=imageButton)
        {
            imageButton.setOnClickListener(this);
        }

        setState(1);
    }

    @Override
    protected void refreshState()
    {
        // state bit 0x10 shows the controls; bits 1, 2, 4 pick the highlight combination
        if (0!=(state & 0x10)) {

            content.setVisibility(VISIBLE);

            // The bits are tested unmasked, in order 1, 2, 4: state 0x11 clears both highlights,
            // 0x12 lights only the number label, 0x14 lights only the solo label, and 0x10 alone
            // leaves them unchanged.
            if (0!=(state&1))
            {
                highlightChannel.setHighlight(false);
                numberLabel.setHighlight(false);
            }
            else if (0!=(state&2))
            {
                highlightChannel.setHighlight(false);
                numberLabel.setHighlight(true);
            }
            else if (0!=(state&4))
            {
                highlightChannel.setHighlight(true);
                numberLabel.setHighlight(false);
            }

        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the group's space in the layout; the highlights are
            // left untouched while hidden.
            content.setVisibility(INVISIBLE);
        }
    }
}
