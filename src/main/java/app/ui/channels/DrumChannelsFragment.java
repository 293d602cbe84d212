/*
 * Shows a 12-channel drum strip for one pattern track, where several channels can be selected at
 * once. A channel's buttons open the sample-properties or sample-browser activity for that
 * position, and number and solo taps advance or step back a cell in the track's bank. Volume moves
 * are turned from slider positions into gain and sent to the audio engine, and refreshes read the
 * engine's current voice amps back into the sliders. Selection event 1 redraws the whole strip,
 * while bank event 7 updates only mute and solo.
 */
package app.ui.channels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.AppContext;
import app.data.ValueEvent;
import app.observer.Observable;
import app.sequence.PatternLabel;
import app.sequencer.drums.MenuUtils;
import app.ui.rows.ChannelSource;
import app.ui.rows.DefaultNoteRowMapper;
import app.util.codec.GainMath;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.ParamBlock;
import com.sellavo.seqvence.editors.activities.ActivityBrowserDrumSample;
import com.sellavo.seqvence.editors.activities.ActivityDrumSampleProperties;
import com.sellavo.seqvence.editors.channels.ChannelIdList;
import com.sellavo.seqvence.editors.channels.ChannelListView;
import com.sellavo.seqvence.editors.channels.MultipleSelectionLogic;

public class DrumChannelsFragment extends ChannelsViewFragment
        implements ChannelListView.ChannelListListener {
    private ChannelListView channelsView;
    /**
     * The pattern track resolved in onCreate; non-null after the check there.
     */
    protected PatternLabel track;

    @Override
    protected ChannelSource createChannelSource() {
        return new DefaultNoteRowMapper();
    }

    protected void updateMuteSoloState() {
        // channelsView is null until onCreateView, yet bank events can arrive as soon as onCreate
        // registers, so the check avoids a NullPointerException.
        if (channelsView != null) {
            channelsView.setChannelsMuteSoloState(track.getBank().getStates());
        }
    }

    @Override
    public void onButtonPressed(int pos, int buttonId) {
        // Both buttons pass the track id and the channel position under track_id and voiceIndex,
        // the same keys the browser fragments read from their arguments.
        if (2 == buttonId) {
            Intent intent = new Intent(getActivity(),
                    ActivityDrumSampleProperties.class);
            intent.putExtra("track_id", track.getId());
            intent.putExtra("voiceIndex", pos);
            startActivity(intent);
        } else if (3 == buttonId) {
            Intent intent = new Intent(getActivity(),
                    ActivityBrowserDrumSample.class);
            intent.putExtra("track_id", track.getId());
            intent.putExtra("voiceIndex", pos);
            startActivity(intent);
        }
    }

    @Override
    public void onChannelClicked(int pos) {
    }

    @Override
    public void onChannelNumberClicked(int pos) {
        // A position of -1 means no channel, and the tap is ignored.
        if (-1 != pos) {
            track.getBank().advanceCell(pos);
        }
    }

    @Override
    public void onChannelSolo(int pos) {
        if (-1 != pos) {
            track.getBank().retreatCell(pos);
        }
    }

    @Override
    public void onChannelLongClicked(int pos) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // 101 is used when there are no arguments or the key is missing.
        int trackId = 101;
        if (arguments != null) {
            trackId = arguments.getInt("track_id", 101);
        }
        // A missing channel yields null, which fails the check below; a channel of another type
        // throws ClassCastException here.
        track = (PatternLabel) AppContext.getInstance().model.getChannel(trackId);
        Preconditions.check(track != null);
        // Registered here and removed in onDestroy, alongside the base's two listeners.
        track.getBank().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channels_details_multi, container, false);
        channelsView = new ChannelListView(getActivity());
        channelsView.setId(R.id.scrollViewChannelsDetails);
        channelsView.initChannels(R.layout.view_channels_details_horiz_drums_12,
                12,
                new ChannelIdList());
        channelsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        channelsView.setSelectionLogic(new MultipleSelectionLogic());
        channelsView.setViewSync(viewConfig);
        channelsView.setListener(this);
        // The strip is added at child index 0 with full size, so any views already in the
        // placeholder are drawn over it.
        FrameLayout placeHolder = root.findViewById(R.id.placeholderViewChannelsDetails);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        placeHolder.addView(channelsView, 0, params);
        MenuUtils.updateBlackMask(root);
        return root;
    }

    @Override
    public void onDestroy() {
        track.getBank().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears all activation, marks the selected channel, then reloads levels and mute/solo state
     * from the engine and the bank.
     */
    private void refreshChannels() {
        channelsView.deactivateAll();
        channelsView.setActivatedChannel(channelController.getSelectedIndex());
        updateChannelLevels();
        updateMuteSoloState();
    }

    @Override
    public void onChanged(Observable source, int event, Object param) {
        if (source == channelController) {
            switch (event) {
                case 1:
                    refreshChannels();
                break;
            }
        } else if (source != mixer && source == track.getBank()) {
            switch (event) {
                case 7:
                    updateMuteSoloState();
                break;
            }
        }
    }

    @Override
    public void onVolumeChanged(int pos, int level) {
        if (-1 != pos) {
            float amp = (float) GainMath.dbToGain(MenuUtils.positionToDb(level, 1000.0));
            ValueEvent e = new ValueEvent();
            e.flags = 1;
            e.index = track.getIndex();
            // parameter id derived from the channel position
            e.intParam = pos * 100 + 22;
            e.floatParam = amp;
            audioEngine.addEvent(e);
        }
    }

    protected void updateChannelLevels() {
        int trackNo = track.getIndex();
        ParamBlock block = new ParamBlock();
        NativeApi.readVoicesAmp(trackNo, block);
        int count = channelsView.getNumChannels();
        // The engine's amp block is read for up to 32 voices; this strip has 12.
        Preconditions.check(32 >= count);
        for (int i = 0; i < count; ++i) {
            // Reverses onVolumeChanged, going from gain to dB to a slider position. The result is
            // clamped to 0..1000, so a computed 1040 becomes 1000 and -5 becomes 0.
            int level = (int) MenuUtils.dbToPosition(GainMath.gainToDb(block.values[i]), 1000.0);
            level = Math.max(0, Math.min(level, 1000));
            channelsView.setChannelVolume(i, level);
        }
    }
}
