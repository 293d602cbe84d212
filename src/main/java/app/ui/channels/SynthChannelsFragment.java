/*
 * Marks which of the strip's positions map to an existing track by setting state bit 0x10 after
 * clearing the high nibble. The marks are rebuilt on selection event 1 and on sequencer event 2.
 * The only action is button 2, which opens the synth properties for the mapped track. Other taps
 * and volume changes do nothing.
 */
package app.ui.channels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.AppContext;
import app.observer.Observable;
import app.sequence.Label;
import app.sequence.Sequencer;
import app.ui.rows.ChannelSource;
import app.ui.rows.TrackRowMapper;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.editors.activities.ActivitySynthProperties;
import com.sellavo.seqvence.editors.channels.Channel;
import com.sellavo.seqvence.editors.channels.ChannelIdListAlt;
import com.sellavo.seqvence.editors.channels.ChannelListView;
import com.sellavo.seqvence.editors.channels.SingleSelectionLogic;

/**
 * Track channel strip with 8 channels. Each position maps to a track through TrackRowMapper, and
 * at most one position is selected at a time.
 */
public class SynthChannelsFragment extends ChannelsViewFragment
        implements ChannelListView.ChannelListListener {
    private ChannelListView channelsView;
    /**
     * The sequencer model, listened to from onCreate until onDestroy.
     */
    private Sequencer tracks;

    @Override
    protected ChannelSource createChannelSource() {
        return new TrackRowMapper();
    }

    protected void updateChannelState() {
        channelsView.deactivateAll();
        channelsView.setActivatedChannel(channelController.getSelectedIndex());
        int n = channelsView.getNumChannels();
        for (int i = 0; i < n; ++i) {
            // rowToTrack turns the position into a track number; a null channel means no track
            // there.
            int trackNo = channelSource.rowToTrack(i);
            Label channel = tracks.getChannel(trackNo);
            Channel chv = channelsView.getChannel(i);
            int state = chv.getState();
            // Clears bits 0x10 to 0x80 and keeps the low nibble. For example, state 0x35 becomes
            // 0x05, then 0x15 if the track exists.
            state &= ~0xf0;
            // 0x10 marks a position whose track exists
            if (channel != null) {
                state |= 0x10;
            }
            chv.setState(state);
        }
    }

    @Override
    public void onButtonPressed(int pos, int buttonId) {
        if (2 == buttonId) {
            // The track number comes from the mapping, while voiceIndex gets the raw strip
            // position.
            int trackId = channelSource.rowToTrack(pos);
            Intent intent = new Intent(getActivity(), ActivitySynthProperties.class);
            intent.putExtra("track_id", trackId);
            intent.putExtra("voiceIndex", pos);
            startActivity(intent);
        }
    }

    @Override
    public void onChannelClicked(int pos) {
    }

    @Override
    public void onChannelNumberClicked(int pos) {
    }

    @Override
    public void onChannelSolo(int pos) {
    }

    @Override
    public void onChannelLongClicked(int pos) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracks = AppContext.getInstance().model;
        tracks.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels_details_multi, container, false);
        channelsView = new ChannelListView(getActivity());
        channelsView.setId(R.id.scrollViewChannelsDetails);
        channelsView.initChannels(R.layout.view_channels_details_horiz_tracks,
                8,
                new ChannelIdListAlt());
        channelsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        channelsView.setSelectionLogic(new SingleSelectionLogic());
        channelsView.setViewSync(viewConfig);
        channelsView.setListener(this);
        FrameLayout placeHolder = root.findViewById(R.id.placeholderViewChannelsDetails);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        placeHolder.addView(channelsView, 0, params);
        return root;
    }

    @Override
    public void onDestroy() {
        tracks.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onChanged(Observable source, int event, Object data) {
        // The two checks are independent; selection event 1 and model event 2 trigger the same
        // full rebuild.
        if (source == channelController) {
            if (1 == event) {
                updateChannelState();
            }
        }
        if (source == tracks) {
            if (2 == event) {
                updateChannelState();
            }
        }
    }

    @Override
    public void onVolumeChanged(int pos, int level) {
    }
}
