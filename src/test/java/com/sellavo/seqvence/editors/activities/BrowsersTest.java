/*
 * Drives each file browser activity (drum samples, instruments, kits, drum sequences and projects)
 * through its list rows, buttons and context menus, then checks the effect on the native sampler
 * voices, the shared model's patterns and the files under the app's storage directory. Browsers
 * are built with Robolectric from the Intent the main screen started where that path is driven,
 * otherwise from one made by hand. The row helpers work from a row's visible text: texts lists
 * item rows without ad rows, row maps a text to its adapter position and scrolls to it, and tap,
 * load and contextMenu act on it, with idle advancing the main looper after each step.
 */
package com.sellavo.seqvence.editors.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppContext;
import app.data.EventBase;
import app.sequence.Track;
import app.util.NoteUtils;

import com.sellavo.seqvence.MainScreen;
import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.audioprocess.NativeApi;
import com.sellavo.seqvence.audioprocess.SamplerState;
import com.sellavo.seqvence.audioprocess.VoiceNames;
import com.sellavo.seqvence.editors.browser.BrowserEngine;
import com.sellavo.seqvence.editors.browser.BrowserItem;
import com.sellavo.seqvence.editors.browser.ProBrowserEngine;
import com.sellavo.seqvence.editors.channels_drums.ViewChannelDetailsH1Drums;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browsers, opened with the Intent the screen that opens each one builds, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
    /**
     * Each test assigns this through start before tearDown finishes it.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void sampleBrowserPreviewsAndLoadsASampleIntoADrumVoice() {
        screen = start();
        // the drum details pane: the replace-sample button of voice 3
        find(screen.activity.getWindow().getDecorView(), ViewChannelDetailsH1Drums.class, 2)
                .findViewById(R.id.imgBtnReplaceSound).performClick();
        // The intent is the one the replace button started, so open fails if that button started
        // any other activity.
        Activity browser = open(ActivityBrowserDrumSample.class, shadowOf(screen.activity).getNextStartedActivity());

        // the storage overlay stays until the permission is granted
        View overlay = browser.findViewById(R.id.overlayRequestPermissions);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(browser).getLastRequestedPermission();
        // The browser asks for storage on opening with request code 123, and the callback below
        // must carry the same code.
        assertEquals(123, request.requestCode);
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result callback is invoked by hand with a granted answer, as the system prompt would
        // deliver it, and the overlay hides only after it.
        browser.onRequestPermissionsResult(123, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, overlay.getVisibility());

        // The browser opens at its root list, which holds the asset and storage roots.
        assertEquals("Home", location(browser));
        assertTrue(texts(browser).containsAll(Arrays.asList("Application assets", "Storage")));
        tap(browser, "Application assets");
        assertEquals(Arrays.asList("[..]", "Drums", "Drums1 (available in pro)", "Instruments"), texts(browser));
        tap(browser, "Drums");
        tap(browser, "Basic");
        assertEquals("Assets/Samples/Drums/Basic", location(browser));

        View row = tap(browser, "snare.wav"); // plays a preview only
        MainScreen.run(200);
        // Voice index 2 is the third drum voice, whose button was pressed; it still names
        // clap.wav, so the tap alone loaded nothing.
        assertEquals("clap.wav", voiceName(0, 2));
        // The row tap returned is the one laid out after the tap, which now shows its load button.
        View load = row.findViewById(R.id.btnLoad);
        assertEquals(View.VISIBLE, load.getVisibility());
        load.performClick();
        MainScreen.run(300);
        assertEquals("snare.wav", voiceName(0, 2));
        // Loading replaced only the chosen voice; voice 0 keeps kick.wav.
        assertEquals("kick.wav", voiceName(0, 0));

        browser.findViewById(R.id.btnUp).performClick();
        idle();
        assertEquals("Assets/Samples/Drums", location(browser));
        // Up leaves Basic for its parent, where the [..] row comes first and Basic is the only
        // folder.
        assertEquals(Arrays.asList("[..]", "Basic"), texts(browser));
        browser.findViewById(R.id.btnHome).performClick();
        idle();
        assertEquals("Home", location(browser));
        // The action bar's home item closes the browser.
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void instrumentBrowserLoadsAnInstrumentIntoASynthTrack() {
        screen = start();
        // track 102 made a synth track, as the tracks screen's channel type dialog does
        NoteUtils.attachTrack(AppContext.getInstance().model, 102);
        // Granted before the browser is built, so its overlay starts hidden and no permission
        // callback is needed.
        shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(screen.activity, ActivityBrowserInstrument.class)
                .putExtra("track_id", 102).putExtra("finishOnChoice", false);
        ActivityController<ActivityBrowserInstrument> controller =
                Robolectric.buildActivity(ActivityBrowserInstrument.class, intent).setup();
        idle();
        Activity browser = controller.get();
        assertEquals(View.GONE, browser.findViewById(R.id.overlayRequestPermissions).getVisibility());

        tap(browser, "Application assets");
        tap(browser, "Synth");
        assertEquals(Arrays.asList("[..]", "saw.wav", "sine.wav"), texts(browser));
        // a new configuration recreates the screen in the same folder
        controller.recreate();
        idle();
        browser = controller.get();
        // The recreated activity shows the folder it was in, not the root.
        assertEquals("Assets/Samples/Instruments/Synth", location(browser));
        tap(browser, "saw.wav").findViewById(R.id.btnLoad).performClick();
        MainScreen.run(300);
        // The first voice of module 1 holds the loaded instrument sample.
        assertEquals("saw.wav", voiceName(1, 0));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void kitBrowserLoadsTheSfzKitSavesAKitLoadsRenamesAndDeletesIt() throws Exception {
        screen = start();
        shadowOf(screen.activity).clickMenuItem(R.id.action_drum_kits);
        Activity browser = open(ActivityBrowserKits.class, shadowOf(screen.activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Factory kits", "User kits"), texts(browser));

        // Clearing track 101 first means the voice names checked below come from the kit just
        // loaded, not from the kit loaded at startup.
        NoteUtils.resetTrack(101);
        tap(browser, "Factory kits");
        load(browser, "01 basic kit");
        assertEquals("kick.wav", voiceName(0, 0));
        assertEquals("cowbell.wav", voiceName(0, 11));

        // Saving writes the current drum voices as a kit file named from the dialog.
        shadowOf(browser).clickMenuItem(R.id.action_save);
        enterText("my kit");
        File kits = new File(StorageUtils.getStorageDir(browser), "preset_kits");
        assertTrue(new File(kits, "my kit.kit").exists());

        // a kit moved into a folder of its own is loaded, renamed and deleted there
        File folder = new File(kits, "old");
        folder.mkdir();
        // The move is asserted so a failed rename stops the test here instead of at the later
        // load.
        assertTrue(new File(kits, "my kit.kit").renameTo(new File(folder, "my kit.kit")));
        NoteUtils.resetTrack(101);
        // Home returns to the root list so the moved kit is reached through User kits and old.
        browser.findViewById(R.id.btnHome).performClick();
        idle();
        tap(browser, "User kits");
        tap(browser, "old");
        load(browser, "my kit");
        assertEquals("kick.wav", voiceName(0, 0));
        assertEquals("cowbell.wav", voiceName(0, 11));

        contextMenu(browser, "my kit", "Rename");
        enterText("our kit");
        // Renaming changes both the shown title and the file name, and keeps the .kit extension.
        assertEquals(Arrays.asList("[..]", "our kit"), texts(browser));
        assertTrue(new File(folder, "our kit.kit").exists());
        contextMenu(browser, "our kit", "Delete");
        confirm();
        assertEquals(Arrays.asList("[..]"), texts(browser));
        assertFalse(new File(folder, "our kit.kit").exists());
        // folder rows offer no rename or delete
        Object dialog = ShadowDialog.getLatestDialog();
        browser.<ListView>findViewById(R.id.listBrowser).showContextMenuForChild(row(browser, "[..]"));
        idle();
        // Identity with the dialog captured before the long press shows that no new menu dialog
        // appeared for the [..] row.
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        // a user's .sfz names samples in its own folder
        Files.write(new File(kits, "mine.sfz").toPath(),
                "<region> sample=kick.wav key=36\n".getBytes(StandardCharsets.UTF_8));
        // Two presses of Up lead from old through User kits back to the roots, where User kits is
        // opened again so the new mine.sfz gets listed.
        browser.findViewById(R.id.btnUp).performClick();
        browser.findViewById(R.id.btnUp).performClick();
        idle();
        tap(browser, "User kits");
        load(browser, "mine");
        SamplerState voice = new SamplerState();
        NativeApi.readVoiceInfo(0, 0, voice);
        // The sample named in the .sfz resolves against the folder the .sfz sits in, with the
        // "fi:" prefix of a storage file.
        assertEquals("fi:" + kits.getPath() + "/kick.wav", voice.name);
    }

    @Test
    public void sequenceBrowserLoadsTheMidiBeatSavesRenamesAndDeletesAPattern() throws Exception {
        screen = start();
        shadowOf(screen.activity).clickMenuItem(R.id.action_drum_seqs);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        Activity browser = open(ActivityBrowserSeqs.class, intent);
        // The browser's set_id and pattern_id extras name the pattern it will load into, read here
        // from the model.
        Track pattern = AppContext.getInstance().model.getInstrument(intent.getIntExtra("set_id", -1))
                .getTrack(intent.getIntExtra("pattern_id", -1));
        assertEquals(0, pattern.timeline.getEntries().size());

        tap(browser, "Factory patterns");
        load(browser, "01 basic beat");
        // Each note reads as tick, a colon, then its track field, so 96:37 is a note at tick 96
        // with value 37.
        List<String> notes = notes(pattern);
        assertEquals(13, notes.size());
        assertTrue(notes.containsAll(Arrays.asList("0:36", "0:39", "96:37", "336:40")));
        // The pattern ends at 384 ticks after the load.
        assertEquals(384, pattern.timeline.getEndTime());

        shadowOf(browser).clickMenuItem(R.id.action_save);
        enterText("my beat");
        // Undo reverts the load, so the later load of my beat must come from the saved file, not
        // from notes left in the pattern.
        pattern.getHistory().undo();
        assertEquals(0, pattern.timeline.getEntries().size());
        // six more files put an ad row before "my beat"; beat 1 plays key 47, the last drum voice
        File folder = new File(StorageUtils.getStorageDir(browser), "preset_seq_drums");
        // All six files have the same bytes, so any of them loads as the single note asserted for
        // beat 1.
        for (int i = 1; i <= 6; i++) {
            Files.write(new File(folder, "beat " + i + ".mid").toPath(), new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6,
                    0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 8, 0, (byte) 0x99, 47, 100, 0, -1, 47, 0});
        }
        browser.findViewById(R.id.btnHome).performClick();
        idle();
        tap(browser, "User patterns");
        // The list holds exactly one more row than texts returns, which is the single ad row.
        assertEquals(texts(browser).size() + 1, browser.<ListView>findViewById(R.id.listBrowser).getCount());
        load(browser, "beat 1");
        assertEquals(Arrays.asList("0:47"), notes(pattern));
        load(browser, "my beat");
        // The list compare also checks order, so the saved file gives back the same notes in the
        // same order.
        assertEquals(notes, notes(pattern));

        contextMenu(browser, "my beat", "Rename");
        enterText("your beat");
        assertTrue(texts(browser).contains("your beat"));
        assertTrue(new File(folder, "your beat.mid").exists());
        contextMenu(browser, "your beat", "Delete");
        confirm();
        // Seven rows remain: the [..] row and the six beat files.
        assertEquals(7, texts(browser).size());
        assertFalse(new File(folder, "your beat.mid").exists());
    }

    @Test
    public void projectBrowserListsPresetsAndSavedProjectsReturnsOneToTheMainScreenRenamesAndDeletes() {
        screen = start();
        // Saving as mine from the main screen first gives User projects an entry to list, rename
        // and delete.
        screen.selectDrawerItem(R.id.action_nav_projects_save_as);
        enterText("mine");
        screen.selectDrawerItem(R.id.action_nav_projects_open);
        // The browser is started for a result, and its request intent is kept to deliver that
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(screen.activity).getNextStartedActivityForResult();
        Activity browser = open(ActivityBrowserProjects.class, request.intent);
        tap(browser, "User projects");
        assertEquals(Arrays.asList("[..]", "mine"), texts(browser));
        browser.findViewById(R.id.btnHome).performClick();
        idle();
        tap(browser, "Factory projects");
        assertEquals(Arrays.asList("[..]", "01 basic kit", "01 basic"), texts(browser));
        load(browser, "01 basic kit");
        // Loading a project ends the browser with OK and the chosen path in the result extra,
        // instead of loading it in the browser.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals("as:files7cffee04b571/Presets/Projects/01 basic kit.prj", result.getStringExtra("result"));

        // The main screen loads the returned path and records it as basePath.
        shadowOf(screen.activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        MainScreen.run(100);
        assertEquals(result.getStringExtra("result"), AppContext.getInstance().basePath);
        // The basic kit project carries drum notes, so a non-empty pattern shows it was loaded.
        assertFalse(AppContext.getInstance().model.getInstrument(201).getTrack(0).timeline.getEntries().isEmpty());

        // A new browser instance from the same intent; Home comes first so User projects is
        // reached from the roots.
        browser = open(ActivityBrowserProjects.class, request.intent);
        browser.findViewById(R.id.btnHome).performClick();
        idle();
        tap(browser, "User projects");
        contextMenu(browser, "mine", "Rename");
        enterText("yours");
        assertEquals(Arrays.asList("[..]", "yours"), texts(browser));
        contextMenu(browser, "yours", "Delete");
        confirm();
        assertEquals(Arrays.asList("[..]"), texts(browser));
        // Deleting removes the renamed file from preset_projects under the storage directory.
        assertFalse(new File(StorageUtils.getStorageDir(browser), "preset_projects/yours.prj").exists());
    }

    @Test
    public void proItemsShowTheProIconAndNoLoadButtonWhileUnpaid() throws Exception {
        screen = start();
        // No screen path is driven here; the intent is built by hand with the extras the browser
        // reads.
        Activity samples = open(ActivityBrowserDrumSample.class, new Intent(screen.activity,
                ActivityBrowserDrumSample.class).putExtra("track_id", 101).putExtra("voiceIndex", 0));
        tap(samples, "Application assets");
        tap(samples, "Drums1 (available in pro)");
        tap(samples, "Extra");
        assertProMarked(tap(samples, "shaker.wav"));

        // a "(p.)" code before the extension marks a kit, a sequence or a project as pro
        File kits = new File(StorageUtils.getStorageDir(screen.activity), "preset_kits");
        // Only the name matters to this check; the file is never loaded here.
        Files.write(new File(kits, "groove(p1).kit").toPath(), new byte[16]);
        Activity browser = open(ActivityBrowserKits.class,
                new Intent(screen.activity, ActivityBrowserKits.class).putExtra("destinationId", 0));
        tap(browser, "User kits");
        // The title drops both the extension and the "(p1)" code.
        assertProMarked(tap(browser, "groove"));

        // with no extension list every file is listed, and a name without a dot is its own title
        Files.write(new File(kits, "README").toPath(), new byte[0]);
        // Built directly with an empty root list and its path set to the kits folder, the engine
        // lists that folder outside any activity.
        BrowserEngine all = ProBrowserEngine.create(screen.activity, 2, true);
        all.setRootItems(new ArrayList<BrowserItem>());
        all.setCurrentPath(kits.getPath());
        all.refresh();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < all.getItemCount(); i++) {
            titles.add(all.getItemTitle(i));
        }
        // The [..] row leads, followed by the kit and the file with no extension.
        assertEquals(Arrays.asList("[..]", "groove", "README"), titles);
    }

    private static MainScreen start() {
        MainScreen screen = MainScreen.start();
        // The first start opens the new-app page; clearing it lets tests take the browser's intent
        // as the next started activity.
        shadowOf(screen.activity).clearNextStartedActivities(); // the new-app page
        return screen;
    }

    /**
     * A pro row while unpaid shows the pro icon, is drawn activated and hides its load button.
     */
    private static void assertProMarked(View row) {
        ImageView icon = row.findViewById(R.id.image);
        assertEquals(R.drawable.ic_pro_black_transparent, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(row.isActivated());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnLoad).getVisibility());
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Fails when the intent targets another activity, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, and idle then lets the list
        // fill.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the main looper by 50 ms, running the posted work that fills lists and shows
        // dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Reads the names of a module's voices from the native engine; voice is a zero-based index
     * into them.
     */
    private static String voiceName(int module, int voice) {
        VoiceNames names = new VoiceNames();
        NativeApi.readVoicesName(module, names);
        return names.names[voice];
    }

    /**
     * One string per note, in timeline order, so lists can be compared including order.
     */
    private static List<String> notes(Track pattern) {
        List<String> notes = new ArrayList<>();
        for (EventBase e : pattern.timeline.getEntries()) {
            notes.add(e.ppq + ":" + e.track);
        }
        return notes;
    }

    private static String location(Activity browser) {
        return browser.<TextView>findViewById(R.id.textCurrentLocation).getText().toString();
    }

    /** The texts of the list's item rows, ad rows left out. */
    private static List<String> texts(Activity browser) {
        ListView list = browser.findViewById(R.id.listBrowser);
        List<String> texts = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            if (list.getAdapter().getItemViewType(p) == 0) {
                View row = list.getAdapter().getView(p, null, list);
                texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
            }
        }
        return texts;
    }

    /** The row showing this text, scrolled into view. */
    private static View row(Activity browser, String text) {
        ListView list = browser.findViewById(R.id.listBrowser);
        int p = texts(browser).indexOf(text);
        assertTrue(text + " is listed", p >= 0);
        for (int i = 0; i <= p; i++) {
            if (list.getAdapter().getItemViewType(i) != 0) {
                p++;
            }
        }
        // setSelection scrolls the position into view, and idle lays out the list so the child
        // exists before it is looked up.
        list.setSelection(p);
        idle();
        // Children are numbered from the first visible position, not from the adapter's start.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** Taps a row; returns it as shown afterwards. */
    private static View tap(Activity browser, String text) {
        ListView list = browser.findViewById(R.id.listBrowser);
        View row = row(browser, text);
        // The position is also passed as the id.
        int p = list.getPositionForView(row);
        list.performItemClick(row, p, p);
        idle();
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** Taps a row and its load button. */
    private static void load(Activity browser, String text) {
        View button = tap(browser, text).findViewById(R.id.btnLoad);
        // Fails on pro rows, whose load button stays invisible while unpaid.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        MainScreen.run(300);
    }

    /** Long-presses a row and picks an item of its context menu. */
    private static void contextMenu(Activity browser, String text, String item) {
        ListView list = browser.findViewById(R.id.listBrowser);
        View row = row(browser, text);
        list.showContextMenuForChild(row);
        idle();
        assertEquals(list.getPositionForView(row), list.getCheckedItemPosition());
        // The context menu shows as the latest AlertDialog whose list items are MenuItems, matched
        // by title.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }

    /** Types into the dialog on screen and presses Ok. */
    private static void enterText(String text) {
        idle();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.editKitName).setText(text);
        confirm();
    }

    /** Presses the positive button of the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Collects every match in pre-order and returns the one at index, where index 0 is the first
     * in layout order; too few matches throw IndexOutOfBoundsException.
     */
    private static <T extends View> T find(View view, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(index);
    }

    /**
     * The view itself is added before its children, which keeps the matches in layout order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
