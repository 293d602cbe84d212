/*
 * Builds a compact track channel strip that has a controls group and an add button besides the
 * title, diode, solo and number widgets. State bit 0x10 decides which of the two is shown; with it
 * clear, the add button appears only while the channel is active. Clicks on the strip itself reach
 * the listener as a channel click and clicks on the add button as button press 4. The strip also
 * registers itself for long clicks.
 */
package com.sellavo.seqvence.editors.channels_tracks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.AbstractChannelView;

public class ChannelTrack extends AbstractChannelView
{
    /**
     * Visible only while state bit 0x10 is set.
     */
    private ViewGroup groupControls;
    /**
     * Visible only while bit 0x10 is clear and the channel is active.
     */
    private ImageView addButton;

    public ChannelTrack(Context context)
    {
        super(context);
        initViews(context);
    }

    public ChannelTrack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ChannelTrack(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.channel_compact_tracks, this);

        title = findViewById(R.id.textTitle);
        diode = findViewById(R.id.textDiode);
        highlightChannel = findViewById(R.id.textSolo);
        numberLabel = findViewById(R.id.textChanNum);
        numberLabel.setOnClickListener(this);
        highlightChannel.setOnClickListener(this);

        numberLabel.setBackgroundIds(R.drawable.circle_stroke_primary1, R.drawable.circle_stroke_white);
        numberLabel.setTextColorIds(getResources().getColor(R.color.colorPrimary1), getResources().getColor(R.color.colorWhite));

        highlightChannel.setBackgroundIds(R.drawable.circle_primary1, R.drawable.circle_secondary3);
        highlightChannel.setTextColorIds(getResources().getColor(R.color.colorPrimary2), getResources().getColor(R.color.colorPrimary1));

        groupControls = findViewById(R.id.groupControls);

        addButton = findViewById(R.id.btnAddNew);
        if (null!=addButton)
        {
            addButton.setOnClickListener(this);
        }

        setState(1);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    protected void refreshState()
    {
        // state bit 0x10 shows the controls instead of the add button
        if (0!=(state & 0x10))
        {
            groupControls.setVisibility(VISIBLE);
            addButton.setVisibility(GONE);

            updateHighlights();
        }
        else
        {
            groupControls.setVisibility(GONE);
            // Highlights are not refreshed while the controls are hidden; the add button shows
            // only for an active channel, so state 0x01 on an inactive channel leaves both hidden.
            if (isChannelActive())
            {
                addButton.setVisibility(VISIBLE);
            }
            else
            {
                addButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // This override does not call the inherited click handling: only the strip itself and the
        // add button produce callbacks, and clicks from the number and solo labels registered in
        // initViews get no handling here.
        if (view == this)
        {
            if (null != listener)
                listener.onChannelClick(this);
        }
        else if (view == addButton)
        {
            if (null != listener)
                listener.onChannelButtonPressed(this, 4);
        }
    }
}
