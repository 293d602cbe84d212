package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.core.AppContext;
import app.fragment.panes.StepSeqFragment;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.VoiceNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void startsOnTheStepSequencerWithTheBasicKit() {
        screen = MainScreen.start();
        assertTrue(screen.content() instanceof StepSeqFragment);
        assertEquals(3, AppContext.getInstance().project.getCurrentView());
        assertEquals("Seqvence", screen.activity.getTitle().toString());
        TextView header = screen.activity.findViewById(R.id.navInfoText);
        assertTrue(header.getText().toString().endsWith("Free"));
        VoiceNames names = new VoiceNames();
        NativeApi.readVoicesName(0, names);
        assertEquals("kick.wav", names.names[0]);
    }
}
