/*
 * Opens the export screens from the main screen's share item and checks the files they write.
 * openExport creates a new project, picks song or pattern mode, starts playback and may grant
 * storage permission. It then taps share and builds the started activity from its intent; tearDown
 * destroys that activity and finishes the main screen. export() stops the app timer and drives the
 * engine through its states with tickWhile. Then it reads the written file from Music/Seqvence.
 * WAV files are checked by their data size and each bar's peak, Ogg files by the granule position
 * of the last page.
 */
package com.sellavo.seqvence.editors.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppContext;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Export of the pattern and the song to an audio file, and sharing it, from the main screen's share item. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExportTest {
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * A stereo 16-bit frame is 4 bytes, so one bar is BAR * 4 = 353,280 bytes of WAV data.
     */
    private static final int BAR = 384 * 230; // frames: 384 ticks of 230 frames at 120 bpm
    private MainScreen screen;
    private ActivityController<? extends Activity> export;

    @Before
    public void setUp() {
        // As on a device, the public Music folder lies on the external storage (the FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        // export stays null if openExport fails before building the export activity.
        if (export != null) {
            export.pause().stop().destroy();
        }
        screen.finish();
    }

    /** New project (the basic kit's one-bar beat), song or pattern mode, play, then the share item. */
    private Activity openExport(int modeItem, Class<? extends Activity> expected, boolean granted) {
        screen = MainScreen.start();
        screen.selectDrawerItem(R.id.action_nav_projects_new);
        shadowOf(screen.activity).clickMenuItem(modeItem);
        shadowOf(screen.activity).clickMenuItem(R.id.action_play_toggle);
        // The player reports mode 1 after the play toggle, and the check after the export screen
        // opens must see 0.
        assertEquals(1, AppContext.getInstance().player.getMode());
        if (granted) {
            shadowOf(screen.activity.getApplication()).grantPermissions(STORAGE);
        }
        shadowOf(screen.activity).clearNextStartedActivities(); // the new-app page
        screen.selectDrawerItem(R.id.action_nav_share);
        // The queue was cleared above, so this is the activity the share item started.
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the intent is built into one here.
        export = Robolectric.buildActivity(expected, intent).setup();
        assertEquals(0, AppContext.getInstance().player.getMode()); // the export screen stops playback
        return export.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the app's timer every 20 ms, as its Timer thread does, while the export engine is in state. */
    private static void tickWhile(int state) throws InterruptedException {
        AppContext app = AppContext.getInstance();
        // The loop stops when the state changes or after 1000 ticks of 20 ms (about 20 s), so a
        // stuck engine fails the next message assertion instead of hanging.
        for (int i = 0; i < 1000 && app.engine.getStateIndex() == state; i++) {
            Thread.sleep(20);
            app.timerHandler.sendEmptyMessage(0);
            // idle() runs the handler's queued message on the main looper before the next tick.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps Export with the format chosen (0 Ogg, 1 Wav) and waits for the file; returns its bytes. */
    private static byte[] export(Activity a, int format) throws Exception {
        ((Spinner) a.findViewById(R.id.spinnerFormat)).setSelection(format);
        // The engine times its work by the ticks' interval; on a loaded machine the Timer's ticks bunch.
        AppContext.getInstance().timerHandler.stop();
        // Messages already queued run now, before the export starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Resetting makes the latest toast the one from this export.
        ShadowToast.reset();
        a.findViewById(R.id.btnExport).performClick();
        assertEquals("Preparing...", text(a, R.id.textMessage));
        assertFalse(a.findViewById(R.id.btnExport).isEnabled());
        // "Preparing..." shows while the engine is in state 1 and "Exporting..." in state 2. Each
        // tickWhile returns once the index changes, so the text checked afterwards belongs to the
        // next state.
        tickWhile(1);
        assertEquals("Exporting...", text(a, R.id.textMessage));
        tickWhile(2);
        assertEquals("Finished", text(a, R.id.textMessage));
        assertEquals("100%", text(a, R.id.textPercentVal));
        assertEquals("File exported to Music/Seqvence", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btnExport).isEnabled() && a.findViewById(R.id.btnShare).isEnabled());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The file name is whatever editFileName holds, plus the extension of the chosen format.
        String name = text(a, R.id.editFileName) + (format == 0 ? ".ogg" : ".wav");
        return Files.readAllBytes(new File(music, "Seqvence/" + name).toPath());
    }

    /** Peak of the 16-bit stereo WAV samples in bar i. */
    private static int peak(ByteBuffer wav, int bar) {
        int peak = 0;
        // The 44-byte header is skipped and bar i spans BAR * 4 bytes. Bar 1 runs from byte
        // 353,324 to 706,604, and each 2-byte step reads one sample of either channel.
        for (int i = 44 + bar * BAR * 4; i < 44 + (bar + 1) * BAR * 4; i += 2) {
            peak = Math.max(peak, Math.abs(wav.getShort(i)));
        }
        return peak;
    }

    @Test
    public void exportsThePatternRepeatedAsWavAndOgg() throws Exception {
        Activity a = openExport(R.id.action_project_mode_pattern, ActivityExportPattern.class, true);
        assertEquals(View.GONE, a.findViewById(R.id.overlayRequestPermissions).getVisibility());
        assertNull(shadowOf(a).getLastRequestedPermission());
        // The row index r is also the repeat spinner's position, so the spinner's items must be 1,
        // 2, 4 and 8 repeats in that order.
        int[][] cases = {{1, 1}, {2, 0}, {4, 1}, {8, 0}}; // repeats, format (0 Ogg, 1 Wav)
        for (int r = 0; r < cases.length; r++) {
            int repeats = cases[r][0];
            ((Spinner) a.findViewById(R.id.spinnerRepeat)).setSelection(r);
            ((EditText) a.findViewById(R.id.editFileName)).setText("beat" + repeats);
            byte[] file = export(a, cases[r][1]);
            if (cases[r][1] == 1) {
                ByteBuffer wav = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
                // Offset 40 of the 44-byte WAV header holds the data size; for 4 repeats that is 4
                // * 353,280 = 1,413,120 bytes.
                assertEquals(repeats * BAR * 4, wav.getInt(40));
                for (int bar = 0; bar < repeats; bar++) {
                    assertTrue(peak(wav, bar) > 1000); // every repeat holds the beat's hits
                }
            } else {
                // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets for
                // lastIndexOf.
                String ogg = new String(file, "ISO-8859-1");
                assertTrue(ogg.startsWith("OggS"));
                // the last page's granule position counts the frames encoded
                int last = ogg.lastIndexOf("OggS");
                // In an Ogg page header the granule position is 8 little-endian bytes at offset 6
                // from "OggS"; for 2 repeats it must be 176,640 frames.
                assertEquals(repeats * BAR, ByteBuffer.wrap(file, last + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
            }
        }
    }

    @Test
    public void exportsTheSongBarRangeAndSharesIt() throws Exception {
        Activity a = openExport(R.id.action_project_mode_song, ActivityExportSong.class, true);
        assertEquals("1", text(a, R.id.editStart)); // the player's loop: the one-bar song
        assertEquals("1", text(a, R.id.editStop));
        assertEquals("project01", text(a, R.id.editFileName)); // the project's name
        ((EditText) a.findViewById(R.id.editStop)).setText("");
        a.findViewById(R.id.btnExport).performClick();
        assertEquals("Enter the start and stop bars.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppContext.getInstance().engine.getStateIndex());
        ((EditText) a.findViewById(R.id.editStop)).setText("2");
        byte[] bytes = export(a, 1);
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Bars 1 to 2 are exported although the song has one bar, so the file holds two bars and
        // the second must be near silent.
        assertEquals(2 * BAR * 4, wav.getInt(40));
        assertTrue(peak(wav, 0) > 1000); // the song's bar
        assertTrue(peak(wav, 1) < 100);  // past the song's end

        a.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser wrapping ACTION_SEND, whose read-URI flag lets the receiving app
        // open the content URI.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals("Seqvence Drum Machine - project01.wav", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI under its music path, and reading it back must give the
        // exported bytes.
        assertEquals("content://" + a.getString(R.string.file_provider_auth) + "/music/project01.wav", uri.toString());
        // not closed: closing needs java.io opened to Robolectric on Java 17
        assertArrayEquals(bytes, a.getContentResolver().openInputStream(uri).readAllBytes());

        // A second screen built from the same intent proposes a new name because project01.wav now
        // exists.
        ActivityController<ActivityExportSong> again = Robolectric.buildActivity(ActivityExportSong.class, a.getIntent()).setup();
        assertEquals("project01_1", text(again.get(), R.id.editFileName)); // never over an exported file
        again.pause().stop().destroy();
    }

    @Test
    public void overlayShowsUntilStoragePermissionIsGranted() {
        Activity a = openExport(R.id.action_project_mode_pattern, ActivityExportPattern.class, false);
        View overlay = a.findViewById(R.id.overlayRequestPermissions);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The activity asks for both storage permissions, in STORAGE's order, with request code
        // 3456.
        assertEquals(3456, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // A denial keeps the overlay. It hides only on the second result, which is sent after the
        // app has been granted the permissions.
        a.onRequestPermissionsResult(3456, STORAGE, new int[] {denied, denied});
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(3456, STORAGE, new int[] {0, 0});
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
