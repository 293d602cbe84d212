/*
 * Maps a zero-based channel index to the view ids chn1 through chn12, in the same order as
 * ChannelIdList. Indices outside 0..11 make List.get throw IndexOutOfBoundsException.
 */
package com.sellavo.seqvence.editors.channels;

import app.core.lib.view.ids.ChannelIdProvider;

import com.sellavo.seqvence.R;

import java.util.Arrays;
import java.util.List;

public class ChannelIdListAlt implements ChannelIdProvider {

    private List<Integer> channelIds;

    public ChannelIdListAlt(){
        channelIds=Arrays.asList(R.id.chn1,R.id.chn2,R.id.chn3,R.id.chn4,R.id.chn5,R.id.chn6,
                R.id.chn7,R.id.chn8,R.id.chn9,R.id.chn10,R.id.chn11,R.id.chn12);
    }

    @Override
    public int getChannelId(int index) {
        return channelIds.get(index);
    }
}
