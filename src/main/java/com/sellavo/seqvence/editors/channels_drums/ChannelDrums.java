/*
 * Builds a compact drum channel strip. It inflates its layout into itself and binds the title,
 * diode, solo and number widgets into fields it inherits. It gives the number and solo labels
 * their pairs of backgrounds and text colors, and makes itself the click and long-click listener
 * for the strip and those labels. Its state refresh only reapplies the inherited highlights.
 */
package com.sellavo.seqvence.editors.channels_drums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.channels.AbstractChannelView;

public class ChannelDrums extends AbstractChannelView
{
    public ChannelDrums(Context context)
    {
        super(context);
        initViews(context);
    }

    public ChannelDrums(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ChannelDrums(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Passing this as the root attaches the inflated children to the strip, which the
        // findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.channel_compact, this);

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

        setState(1);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    protected void refreshState()
    {
        // No controls are shown or hidden here; a state change only reapplies the inherited
        // highlight logic.
        updateHighlights();
    }

}
