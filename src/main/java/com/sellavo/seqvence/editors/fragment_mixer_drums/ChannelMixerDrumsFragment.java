/*
 * Shows twelve drum voice strips for one pattern and links them to the native audio engine.
 * Titles, volumes and pans are read from the engine on resume, and user volume and pan changes go
 * back as ValueEvents addressed by voice. Selection and solo taps step the pattern bank's cell for
 * that voice, and bank state changes are copied into the low bits of each strip's state. onChanged
 * dispatches notifications from the bank, playback controller, note queue, player and transport to
 * reload titles, flash strips on note-on and refresh the options menu. onCreateView must build the
 * strips and filter before onActivityCreated resolves the pattern and subscribes; onDestroyView
 * and onDestroy undo the subscriptions.
 */
package com.sellavo.seqvence.editors.fragment_mixer_drums;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.util.codec.GainMath;
import app.util.codec.Preconditions;
import app.core.AppContext;
import app.data.EventBase;
import app.data.NoteEvent;
import app.data.ValueEvent;
import app.sequencer.drums.MenuUtils;
import app.seq.events.ChannelMaskFilter;
import app.component.ui.DialogFactory;
import app.component.ui.DialogSpec;
import app.core.lib.view.ids.ChannelIdProvider;
import app.observer.Listener;
import app.observer.Observable;
import app.protocol.event.EventSamplerChanged;
import app.sequence.PatternLabel;
import app.sequence.Sequencer;
import app.ui.NoteQueue;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.AudioEngine;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.ParamBlock;
import com.sellavo.seqvence.audioprocess.PlaybackController;
import com.sellavo.seqvence.audioprocess.VoiceNames;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.channels.Channel;
import com.sellavo.seqvence.editors.channels.ChannelIdList;

import java.util.ArrayList;
import java.util.List;

public class ChannelMixerDrumsFragment extends Fragment
        implements Channel.ChannelListener, Listener {

    /**
     * UI-state source whose params slot 5 holds the dialog spec naming the pattern to show.
     */
    private DialogFactory registry;
    private PatternLabel patternLabel;
    /**
     * Maps a strip index 0 to 11 to the view id looked up in onCreateView.
     */
    private final ChannelIdProvider idMapper = new ChannelIdList();
    private AudioEngine audioController;
    /**
     * Created in onCreateView and set to this pattern's index in onActivityCreated; it selects
     * which note-queue events are handled.
     */
    private ChannelMaskFilter channelFilter;
    private PlaybackController eventBus;
    protected NoteQueue notifier;
    /**
     * Reused buffer for filtered events, cleared before every note-queue batch.
     */
    private List<EventBase> sortedItems = new ArrayList<>(8);

    private Channel[] channelViews;
    private Sequencer repository;

    private void applyChannelStates() {
        int[] states = patternLabel.getBank().getStates();
        int stateLength = states.length;
        // Only as many entries as both arrays hold are applied, so a shorter bank or strip array
        // never overruns.
        int actualLength = Math.min(stateLength, channelViews.length);

        for (int i = 0; i < actualLength; ++i) {
            // keep the view's upper state bits, take the lowest four from the bank
            int newState = (channelViews[i].getState() & ~0xf) | states[i];
            // For example, a view state 0x13 and a bank state 2 give (0x13 & ~0xf) | 2 = 0x12,
            // keeping bit 0x10.
            channelViews[i].setState(newState);
        }
    }

    private void loadChannelTitles() {
        VoiceNames sampleInfoArray = new VoiceNames();
        NativeApi.readVoicesName(patternLabel.getIndex(), sampleInfoArray);
        // An empty name list leaves the titles untouched; otherwise at least twelve names are
        // required and only the first twelve are shown.
        if (sampleInfoArray.names.length > 0) {
            Preconditions.check(12 <= sampleInfoArray.names.length);
            for (int i = 0; i < 12; ++i) {
                String title = FileUtils.stripExtension(sampleInfoArray.names[i]);
                channelViews[i].setTitle(title);
            }
        }
    }

    /**
     * Plain, long and number clicks have no effect in this mixer.
     */
    @Override
    public void onChannelClick(Channel view) {

    }

    @Override
    public void onChannelLongClick(Channel view) {

    }

    @Override
    public void onChannelNumberClick(Channel view) {

    }

    @Override
    public void onChannelSelectionChanged(Channel view, boolean flag) {
        // The switch state in flag is ignored; each selection tap advances the bank cell of that
        // voice. Index -1, and a pattern not yet resolved before onActivityCreated, are both
        // skipped.
        int id = view.getIndex();
        if (-1 != id) {
            if (null != patternLabel) {
                patternLabel.getBank().advanceCell(id);
            }
        }
    }

    @Override
    public void onChannelSolo(Channel view) {
        // A solo tap steps the same bank cell the other way through retreatCell, under the same
        // guards.
        int id = view.getIndex();
        if (-1 != id) {
            if (null != patternLabel) {
                patternLabel.getBank().retreatCell(id);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        repository = AppContext.getInstance().model;
        // Slot 5 must hold a DialogSpec; its channelIndex selects the pattern, which must exist.
        DialogSpec editState = (DialogSpec) registry.getParams(5);

        patternLabel = (PatternLabel) repository.getChannel(editState.channelIndex);
        Preconditions.check(patternLabel != null);

        patternLabel.getBank().addListener(this);

        channelFilter.setChannel(patternLabel.getIndex());

        notifier = AppContext.getInstance().noteQueue;
        // These subscriptions are undone in onDestroyView.
        notifier.addListener(this);

        AppContext.getInstance().player.addListener(this);
        AppContext.getInstance().transport.addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null checks keep a repeated onCreate on the same instance from registering a second
        // playback-controller listener; that listener is removed in onDestroy.
        if (null == audioController) {
            audioController = AppContext.getInstance().soundGenerator;
        }

        registry = AppContext.getInstance().uiState;
        if (null == eventBus) {
            eventBus = AppContext.getInstance().playbackController;
            eventBus.addListener(this);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_mixer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_channels_mixer_drums, container, false);

        // Each strip must exist in the layout and implement Channel; setIndex lets callbacks
        // report which voice they came from.
        channelViews = new Channel[12];
        channelFilter = new ChannelMaskFilter(1);

        for (int i = 0; i < 12; ++i) {
            int viewId = idMapper.getChannelId(i);
            channelViews[i] = (Channel) rootView.findViewById(viewId);
            channelViews[i].setIndex(i);
            channelViews[i].setListener(this);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        eventBus.removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Assumes onActivityCreated ran, since patternLabel and notifier are used without null
        // checks.
        patternLabel.getBank().removeListener(this);

        notifier.removeListener(this);

        AppContext.getInstance().player.removeListener(this);
        AppContext.getInstance().transport.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The project-mode handler runs only when the play-toggle handler did not consume the
        // item.
        return MenuUtils.handlePlayToggleItem(item, AppContext.getInstance().player) ||
                MenuUtils.handleProjectModeItem(item, AppContext.getInstance().transport);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuUtils.updatePlayToggleIcon(menu, AppContext.getInstance().player);
        MenuUtils.updateProjectModeIcon(menu, AppContext.getInstance().transport);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything is re-read from the engine on each resume, so changes made while the fragment
        // was paused show up.
        loadChannelTitles();
        applyChannelStates();
        updateVolumes();
        updatePans();
    }

    @Override
    public void onChannelVolumeChanged(Channel view, int percentOfThousand) {
        int id = view.getIndex();

        if (-1 != id) {
            // The slider position 0 to 1000 becomes decibels over a 1000-step range, then linear
            // gain, which is the value sent to the engine.
            double gain = GainMath.dbToGain(MenuUtils.positionToDb(
                    percentOfThousand, 1000.0));
            ValueEvent e = new ValueEvent();
            e.flags = 1;
            e.index = patternLabel.getIndex();
            // parameter address: voice index * 100 + parameter id
            e.intParam = id * 100 + 22;
            // For voice 3 the address is 3 * 100 + 22 = 322.
            e.floatParam = (float) gain;
            audioController.addEvent(e);
        }
    }

    protected void updateVolumes() {
        ParamBlock params = new ParamBlock();
        NativeApi.readVoicesAmp(patternLabel.getIndex(), params);

        for (int i = 0; i < 12; ++i) {
            // Inverse of onChannelVolumeChanged: linear gain to decibels to slider position,
            // truncated to int and clamped into 0 to 1000 so out-of-range results still fit the
            // bar.
            double db = GainMath.gainToDb(params.values[i]);
            int val = (int) MenuUtils.dbToPosition(
                    db, 1000.0);
            val = Math.min(val, 1000);
            val = Math.max(0, val);
            channelViews[i].setVolume(val);
        }
    }

    @Override
    public void onChannelPanChanged(Channel view, float value) {
        int id = view.getIndex();
        if (-1 != id) {
            ValueEvent e = new ValueEvent();
            e.flags = 1;
            e.index = patternLabel.getIndex();
            // Same voice addressing as volume, with parameter 29, so voice 5 gives 529; the knob
            // value is sent unchanged.
            e.intParam = id * 100 + 29;
            e.floatParam = value;
            audioController.addEvent(e);
        }
    }

    @Override
    public void onChanged(Observable o, int arg, Object evt) {
        // Each source is matched by identity and only the listed codes act; any other code is
        // ignored.
        if (o == patternLabel.getBank()) {
            switch (arg) {
                case 7: {
                    applyChannelStates();
                }
                break;
            }
        } else if (o == eventBus) {
            switch (arg) {
                case 2: {
                    handleTitleMessage((EventSamplerChanged) evt);
                }
                break;
            }
        } else if (notifier == o) {
            switch (arg) {
                case 1: {
                    // The note queue delivers a list of events; only those the channel filter
                    // copies into sortedItems are handled.
                    List pairs = (List) evt;
                    sortedItems.clear();
                    channelFilter.filterEvents(pairs, sortedItems);

                    if (!sortedItems.isEmpty()) {
                        handleMidiMessages(sortedItems);
                    }
                }
                break;
            }
        } else if (AppContext.getInstance().player == o) {
            // The player is tested by bit 2 rather than by an exact code; invalidating the menu
            // makes onPrepareOptionsMenu refresh the icons.
            if (0 != (arg & 2)) {
                getActivity().invalidateOptionsMenu();
            }
        } else if (AppContext.getInstance().transport == o) {
            switch (arg) {
                case 1:
                    getActivity().invalidateOptionsMenu();
                    break;
            }
        }
    }

    private void handleTitleMessage(EventSamplerChanged e) {
        // Only messages for this pattern matter; useVoiceSubset 1 updates just the listed voices,
        // and any other value reloads all twelve titles.
        if (e.moduleId == patternLabel.getIndex()) {
            if (1 == e.useVoiceSubset) {
                VoiceNames sampleInfoArray = new VoiceNames();
                NativeApi.readVoicesName(patternLabel.getIndex(), sampleInfoArray);
                if (sampleInfoArray.names.length > 0) {
                    for (int i = 0; i < e.voiceIndexes.length; ++i) {
                        int voiceIndex = e.voiceIndexes[i];
                        String title = FileUtils.stripExtension(sampleInfoArray.names[voiceIndex]);
                        if ((0 <= voiceIndex) && (voiceIndex < 12))
                            channelViews[voiceIndex].setTitle(title);
                    }
                }
            } else {
                loadChannelTitles();
            }
        }
    }

    protected void updatePans() {
        ParamBlock params = new ParamBlock();
        NativeApi.readVoicesPan(patternLabel.getIndex(), params);
        for (int i = 0; i < 12; ++i) {
            // Pans are clamped into 0 to 1, so an engine value of 1.2 shows as 1.0 and -0.1 as
            // 0.0.
            float value = Math.min(1.0f, Math.max(0.0f, params.values[i]));
            channelViews[i].setPan(value);
        }
    }

    private void handleMidiMessages(List<EventBase> events) {
        for (int i = 0; i < events.size(); ++i) {
            EventBase evt = events.get(i);
            // eventType 1 marks a NoteEvent; status 144 (0x90) is a MIDI note-on on the first
            // channel, and other statuses are skipped.
            if (evt.eventType == 1) {
                NoteEvent e = (NoteEvent) evt;
                if (e.status == 144) {
                    // drum voices are mapped from note 36 upwards
                    int channelId = e.track - 36;
                    // For example, track 38 flashes strip 2, while 35 or 48 fall outside 0 to 11
                    // and are ignored.
                    if (0 <= channelId && channelId < 12) {
                        channelViews[channelId].flash();
                    }
                }
            }
        }
    }

    @Override
    public void onChannelButtonPressed(Channel view, int which) {

    }
}
