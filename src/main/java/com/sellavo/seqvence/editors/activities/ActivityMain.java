/*
 * Hosts the sequencer's main screen. A navigation drawer and an optional vertical bar choose which
 * editing pane fills the content area, and the drawer also starts the project, export, settings,
 * store and upgrade screens. The chosen pane is stored as a view number in the shared uiState:
 * handlers set it and fire event 1, and onChanged answers by calling showSelectedFragment, which
 * swaps the fragment and syncs the drawer check mark and the bar index. Project data lives in the
 * AppContext singleton, which this activity creates, fills from an autosave or a preset, saves to
 * user files and writes back to the autosave when finishing. Billing events about the remove-ads
 * item switch ads, menu entries and the header text on or off.
 */
package com.sellavo.seqvence.editors.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.feed.AdsCoordinator;
import app.ads.feed.InterstitialHolder;
import app.project.codec.ProjectCodec;
import app.core.AppContext;
import app.util.NoteUtils;
import app.observer.Listener;
import app.observer.Observable;
import app.sequencer.Sequencer;
import app.component.store.BillingManager;
import app.component.store.LibraryStore;
import app.seq.core.ui.billing.inventory.PurchaseInventory;
import app.billing.sku.SkuEntry;
import app.seq.dialogs.ConfirmDialog;
import app.seq.dialogs.RateAppDialog;
import app.seq.dialogs.TempoDialog;
import app.seq.dialogs.TextInputDialog;
import app.seq.dialogs.VolumeDialog;
import app.fragment.panes.StepSeqFragment;
import app.fragment.panes.TracksFragment;
import app.sequencer.drums.PatternKeysFragment;
import app.seq.core.ui.state.AutosaveData;
import app.component.ui.DialogFactory;
import app.seq.ui.fragments.store.StoreFragment;
import app.util.codec.Preconditions;

import com.sellavo.seqvence.R;
import com.sellavo.seqvence.app.StorageUtils;
import com.sellavo.seqvence.editors.browser.FileUtils;
import com.sellavo.seqvence.editors.fragment_mixer_drums.ChannelMixerDrumsFragment;
import com.sellavo.seqvence.editors.fragment_seq_simple1.PatternSeqFragment;
import com.sellavo.seqvence.editors.view.ViewVerticalNavBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * Implements the drawer, text-input, confirm, click and vertical-bar callbacks itself. Dialogs are
 * shown with a bundle whose "what" key tells onTextEntered and onConfirm which postponed action to
 * finish.
 */
public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Listener,
        TextInputDialog.TextInputListener, ConfirmDialog.ConfirmListener, View.OnClickListener, ViewVerticalNavBar.SelectionListener
{
    private static final String TAG = "ActivityMain";
    /**
     * Tag used to look up RetainedStateFragment in both onCreate and onPause. The two lookups must
     * use the same tag, or the fragment would be added twice or never removed.
     */
    private static final String TagRetainedFragment = "tagFragmentRetained";
    /**
     * Tag used to find a StoreFragment restored by the fragment manager, so it can be refreshed
     * after recreation.
     */
    private static final String TagStoreFragment = "fragmentStore";

    private NavigationView navigationView;
    private ViewVerticalNavBar verticalNavBar;

    /**
     * Shared uiState taken from AppContext in onCreate. It holds the current view number that
     * decides which pane showSelectedFragment builds, and this activity listens to it.
     */
    private DialogFactory navigationState;

    /**
     * Autosave file inside draft_projects. restoreAutosaveIfNeeded reads it once, and onPause
     * writes it when the activity is finishing.
     */
    private String autosavePath;
    /**
     * Directory that receives preset-based and user-saved project .prj files. It is also the
     * directory searched by the save-as and overwrite paths.
     */
    private String presetsPath;

    /**
     * Runs the delayed new-app prompt. onDestroy clears its callbacks so the prompt never runs on
     * a destroyed activity.
     */
    private Handler handler = new Handler();

    // flags
    private boolean paused = false;
    /**
     * Set when a pane change arrives while paused; onResume then rebuilds the pane once and clears
     * the flag. Deferring matters because committing a fragment transaction after the activity has
     * saved its state raises IllegalStateException.
     */
    private boolean reloadPending = false;

    /**
     * Maps vertical bar positions to view numbers: 0 to 3, 1 to 2 and 3 to 5; any other index does
     * nothing. Event 1 then reaches onChanged, which swaps the pane. updateNavBarIndex performs
     * the reverse mapping.
     */
    @Override
    public void onSelected(int index) {

        if (index == 0) {
            navigationState.setCurrentView(3);
            navigationState.notifyListeners(1, null, null);
        } else if (index == 1) {
            navigationState.setCurrentView(2);
            navigationState.notifyListeners(1, null, null);
        } else if (index == 3) {
            navigationState.setCurrentView(5);
            navigationState.notifyListeners(1, null, null);
        }
    }


    /**
     * Fragment kept across configuration changes through setRetainInstance, holding a reference to
     * the AppContext. When the activity finishes, onPause clears that reference and removes the
     * fragment.
     */
    public static class RetainedStateFragment extends Fragment
    {
        public AppContext appState;

        @Override
        public void onCreate(Bundle args)
        {
            super.onCreate(args);
            setRetainInstance(true);
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
        }

        @Override
        public void onStart()
        {
            super.onStart();
        }

        @Override
        public void onStop()
        {
            super.onStop();
        }
    }


    /**
     * Stores the current time under the same preference key that showNewAppPromptIfDue reads.
     * Opening the page from the drawer therefore also restarts the 72-hour wait for the automatic
     * prompt.
     */
    private void openNewAppPage() {
        long now = System.currentTimeMillis();
        getPreferences(MODE_PRIVATE).edit().putLong("newAppLastTime1", now).commit();
        Intent intent = new Intent(this, ActivityNewApp.class);
        startActivity(intent);
    }

    /**
     * Creates AppContext only when none exists, fills it and returns true; when the process still
     * holds a context, as after a rotation, nothing is loaded and false is returned. With an
     * autosave file, its bytes and paths are restored. If reading fails the bytes stay null, and
     * whenever ProjectCodec.loadProject reports failure the basic kit preset is loaded instead.
     * Without an autosave file the basic preset is loaded.
     */
    private boolean restoreAutosaveIfNeeded()
    {
        boolean fCreate = false;
        if (AppContext.getInstance() == null)
        {
            AppContext.initialize(getApplicationContext());
            fCreate = true;
        }

        if (fCreate)
        {
            AutosaveData autosaveData = null;
            File f = new File(autosavePath);
            if (f.exists())
            {
                try (FileInputStream fis = new FileInputStream(autosavePath);
                     ObjectInputStream ois = new ObjectInputStream(fis))
                {
                    autosaveData = (AutosaveData) ois.readObject();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "onCreate: ", e);
                }

                byte[] pAutosaveData = null;
                if (autosaveData != null)
                {
                    pAutosaveData = autosaveData.data;
                    // Restoring both paths keeps later saves and hasUnsavedChanges pointed at the
                    // same files as before the autosave was written.
                    AppContext.getInstance().soundDir = autosaveData.soundDir;
                    AppContext.getInstance().basePath = autosaveData.basePath;
                }

                if (ProjectCodec.loadProject(pAutosaveData))
                {
                    // Transport event 3 is sent only on this restore path. loadProjectFile and
                    // loadPresetProject send event 1 and pause the player instead.
                    AppContext.getInstance().transport.notifyListeners(3, null, null);
                }
                else
                {
                    loadBasicKitProject();
                }
            }
            else
            {
                loadBasicProject();
            }

        }

        return fCreate;
    }

    /**
     * Opens the new-app page at most once per 72 hours: 72 * 3600 * 1000 = 259,200,000 ms, which
     * still fits in an int. The stored time defaults to 0, so on the first run the difference is
     * the whole current epoch time and the page opens. The new time is committed before the
     * activity starts, so a quick recreation does not open the page again.
     */
    private void showNewAppPromptIfDue() {
        long now = System.currentTimeMillis();
        long lastTime = getPreferences(MODE_PRIVATE).getLong("newAppLastTime1", 0);

        // show at most once every 72 hours
        if (now - lastTime > 72 * 3600 * 1000) {
            getPreferences(MODE_PRIVATE).edit().putLong("newAppLastTime1", now).commit();
            Intent intent = new Intent(this, ActivityNewApp.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the selected pane now, or leaves it for onResume when the activity is paused.
     */
    private void refreshContentOrDefer() {
        if (paused)
        {
            reloadPending = true;
        }
        else
        {
            showSelectedFragment();
        }
    }

    /**
     * Saves straight over basePath when it names a file that already exists. A file path that does
     * not exist yet, like the one loadPresetProject assigns, prompts for a name with that file
     * name prefilled. An asset path prompts with a name from FileUtils.uniqueName for presetsPath.
     * basePath must be set and be one of these two kinds, which Preconditions.check asserts.
     */
    private void saveCurrentProject()
    {
        String s = AppContext.getInstance().basePath;
        Preconditions.check(s != null);
        String filename = FileUtils.getNameWithoutExtension(s);

        if (FileUtils.isFilePath(s))
        {
            if (FileUtils.exists(s))
            {
                saveProjectToUser(s);
            }
            else
            {
                showSaveAsDialog(filename);
            }
        }
        else if (FileUtils.isAssetPath(s))
        {
            filename = FileUtils.uniqueName(presetsPath, "project", "prj");

            showSaveAsDialog(filename);
        }
        else
        {
            Preconditions.check(false);
        }
    }

    /**
     * Checks the drawer item for the current view: 1 tracks, 2 pattern sequencer, 4 piano roll, 5
     * drum mixer. View 3 and any unlisted number keep the step-sequencer default. For -1 the
     * lookup uses -1 as the id, and nothing changes when no item is found. The isChecked test
     * avoids setting an item that is already checked.
     */
    private void updateNavMenuChecked() {
        int itemId = R.id.action_nav_stepseq;

        switch (navigationState.getCurrentView())
        {
            case -1:
                itemId = -1;
                break;
            case 1:
                itemId = R.id.action_nav_tracks;
                break;
            case 2:
                itemId = R.id.action_nav_patternseq;
                break;
            case 4:
                itemId = R.id.action_nav_piano_roll;
                break;
            case 5:
                itemId = R.id.action_nav_mixer_drums;
                break;
        }

        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            if (menu != null)
            {
                MenuItem item = menu.findItem(itemId);
                if (item != null)
                {
                    if (!item.isChecked())
                        item.setChecked(true);
                }
            }
        }
    }

    /**
     * Selects the bar entry for view 2, 3 or 5, the inverse of onSelected. Any other view, such as
     * tracks or piano roll, passes -1 to the bar. Layouts without the bar skip this.
     */
    private void updateNavBarIndex() {
        if (verticalNavBar != null) {
            int index = -1;
            switch (navigationState.getCurrentView())
            {
                case 2:
                    index = 1;
                    break;
                case 3:
                    index = 0;
                    break;
                case 5:
                    index = 3;
                    break;
            }
            verticalNavBar.setSelIndex(index);
        }
    }

    /**
     * Opens the project at once when no project is set or the current one matches its source.
     * Otherwise a confirm dialog carries the path as "compositePath" under "confirmLoad", and
     * onConfirm finishes the load. hasUnsavedChanges needs basePath to be set, which is why the
     * null case is tested first.
     */
    private void openProjectFile(String path)
    {
        AppContext app = AppContext.getInstance();
        if (app.basePath == null)
        {
            loadProjectFile(path);
            showSelectedFragment();
        }
        else
        {
            if (hasUnsavedChanges())
            {
                String text = "Current project has unsaved changes.";

                Bundle bundle = new Bundle();
                bundle.putString("what", "confirmLoad");
                bundle.putString("compositePath", path);

                ConfirmDialog pd = ConfirmDialog.newInstance(null, "parentActivity", text, "Continue",
                        "Cancel", bundle);

                pd.show(getFragmentManager(), "dialogConfirm");
            }
            else
            {
                loadProjectFile(path);
                showSelectedFragment();
            }
        }
    }


    /**
     * Clears the model, player, uiState and queued sound events before decoding, so nothing from
     * the previous project survives. On success both soundDir and basePath become the opened path,
     * so a later Save writes back to it when it is an existing file; transport event 1 is sent and
     * the player is paused. On failure the model is reset again and the default content is loaded
     * from presetsPath.
     */
    private void loadProjectFile(String path)
    {
        NoteUtils.reset(AppContext.getInstance().model, AppContext.getInstance().player);
        AppContext.getInstance().model.initDefault();
        AppContext.getInstance().uiState.reset();
        AppContext.getInstance().soundGenerator.clearEvents();

        byte[] data = FileUtils.readBytes(path, getAssets());

        if (ProjectCodec.loadProject(data))
        {
            AppContext.getInstance().soundDir = path;
            AppContext.getInstance().basePath = path;

            AppContext.getInstance().transport.notifyListeners(1, null, null);
            AppContext.getInstance().player.pause();

            String strFileName = FileUtils.getNameWithoutExtension(path);
            Toast.makeText(this, strFileName + " loaded.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            NoteUtils.reset(AppContext.getInstance().model, AppContext.getInstance().player);
            AppContext.getInstance().model.initDefault();
            AppContext.getInstance().uiState.reset();
            NoteUtils.clear();
            NoteUtils.loadDefault(this, presetsPath);
        }
    }

    /**
     * Encodes the project with ProjectCodec.encodeSection(2) and writes it to the path that
     * FileUtils.stripPrefix returns. soundDir and basePath keep the prefixed form, such as "fi:"
     * followed by the file path. When encoding returns null, nothing is written and the paths stay
     * as they were.
     */
    private void saveProjectToUser(String path) {
        byte[] data = ProjectCodec.encodeSection(2);
        if (data != null)
        {
            String base = FileUtils.stripPrefix(path);
            FileUtils.writeBytes(base, data);
            AppContext.getInstance().soundDir = path;
            AppContext.getInstance().basePath = path;
            Toast.makeText(this, "Saved to User projects.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The "saveAskName" tag routes the entered text to onTextEntered. Save As passes an empty
     * name, while saveCurrentProject passes a suggested one.
     */
    public void showSaveAsDialog(String fileName) {
        Bundle bundle = new Bundle();
        bundle.putString("what", "saveAskName");
        TextInputDialog pd = TextInputDialog.newInstance("Enter project name", "parentActivity", fileName, bundle);
        pd.show(getFragmentManager(), "dialogEnterName");
    }

    /**
     * Follows the same flow as openProjectFile, but the fresh project comes from the basic kit
     * preset and the confirm dialog uses "confirmCreateNew".
     */
    private void createNewProject()
    {
        AppContext app = AppContext.getInstance();
        if (app.basePath == null)
        {
            loadBasicKitProject();
            showSelectedFragment();
        }
        else
        {
            if (hasUnsavedChanges())
            {
                String text = "Current project has unsaved changes.";

                Bundle bundle = new Bundle();
                bundle.putString("what", "confirmCreateNew");
                ConfirmDialog pd = ConfirmDialog.newInstance(null, "parentActivity", text, "Continue",
                        "Cancel", bundle);
                pd.show(getFragmentManager(), "dialogConfirm");
            }
            else
            {
                loadBasicKitProject();
                showSelectedFragment();
            }
        }
    }


    /**
     * Used for new projects and when an autosave cannot be decoded. loadBasicProject covers the
     * case where no autosave file exists.
     */
    private void loadBasicKitProject()
    {
        loadPresetProject("01 basic kit.prj");
    }

    private void loadBasicProject()
    {
        loadPresetProject("01 basic.prj");
    }

    /**
     * Request code 17 makes onActivityResult call restoreRemoveAdsPurchase when the upgrade screen
     * returns RESULT_OK.
     */
    public void openUpgradeActivity() {
        Intent intent = new Intent(this, ActivityUpgrade.class);
        startActivityForResult(intent, 17);
    }

    /**
     * Handles the three screens started for a result: 16 is the project browser, whose "result"
     * extra is opened; 15 is project settings; 17 is the upgrade screen. Results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String s = extras.getString("result");
                openProjectFile(s);
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                // Playback is stopped and listeners are told before the time signature changes,
                // and the project is reset to the new time signature. Missing extras fall back to
                // 4/4 with subdivision 4.
                if (AppContext.getInstance().player.getMode() != 0) {
                    AppContext.getInstance().player.pause();
                    AppContext.getInstance().player.notifyListeners(2, null, null);
                }

                Bundle extras = data.getExtras();
                int timeSigNum = extras.getInt("num", 4);
                int timeSigDenom = extras.getInt("denom", 4);
                int subdivision = extras.getInt("subdiv", 4);

                // For example, a result with num 3, denom 4 and no subdiv extra resets the model
                // to 3/4 with subdivision 4. The model's event 4 fires before transport event 1.
                AppContext.getInstance().model.reset(timeSigNum, timeSigDenom, subdivision);
                AppContext.getInstance().model.notifyListeners(4, null, null);

                AppContext.getInstance().transport.notifyListeners(1, null, null);
                Log.d(TAG, "onActivityResult: transport stop");

                // The pane is rebuilt last so it reads the reset model. onActivityResult runs
                // before onResume, so paused is normally still true here and the rebuild happens
                // in onResume.
                refreshContentOrDefer();
            }
        } else if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                restoreRemoveAdsPurchase();
            }
        }
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does the activity handle
     * back as usual.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The remove-ads button is registered with this listener in updateRemoveAdsButton, and only in
     * the free version.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnRemoveAds) {
            openUpgradeActivity();
        }
    }

    /**
     * Builds the storage paths first because restoreAutosaveIfNeeded reads autosavePath. That
     * restore runs before super.onCreate, so AppContext already holds the project when any saved
     * fragments are restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);

        String draftProjectsDir = StorageUtils.getStorageDir(this) + File.separator + "draft_projects";
        autosavePath = draftProjectsDir + File.separator + ".autosave.prj";
        presetsPath = StorageUtils.getStorageDir(this).getAbsolutePath() + File.separator + "preset_projects";

        boolean fFirstRun = restoreAutosaveIfNeeded();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.setItemIconTintList(null);

        verticalNavBar = findViewById(R.id.viewVerticalNavBar);
        if (verticalNavBar != null) {
            verticalNavBar.setListener(this);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // Found by tag after a configuration change and created only when absent. Each creation
        // points it at the current AppContext.
        RetainedStateFragment fragmentRetained = (RetainedStateFragment) getFragmentManager().
                findFragmentByTag(TagRetainedFragment);

        if (fragmentRetained == null)
        {
            fragmentRetained = new RetainedStateFragment();
            getFragmentManager().beginTransaction().add(fragmentRetained, TagRetainedFragment).commit();
        }

        fragmentRetained.appState = AppContext.getInstance();
        navigationState = AppContext.getInstance().uiState;
        navigationState.addListener(this);

        // On a fresh start the pane is built here, defaulting to view 3 when uiState has none.
        // After recreation the fragment manager restores the previous pane, so no new transaction
        // is made.
        if (savedInstanceState == null)
        {
            if (!navigationState.hasCurrentView())
            {
                navigationState.setCurrentView(3);
            }

            showSelectedFragment();
        }
        AppContext.getInstance().timerHandler.start(500, 50);

        // The rating dialog is only considered when this launch created AppContext, not after a
        // rotation.
        if (fFirstRun) {
            RateAppDialog.showIfDue(this, getFragmentManager());
        }

        // A new BillingManager replaces the repository on each creation and is tied to this
        // activity; its events reach onChanged. onDestroy detaches and disposes it.
        AppContext.getInstance().repository = new BillingManager();
        AppContext.getInstance().repository.setActivity(this);
        AppContext.getInstance().repository.addListener(this);

        // After recreation, a StoreFragment restored by the fragment manager is refreshed.
        if (savedInstanceState != null)
        {
            StoreFragment fragmentStore = (StoreFragment) getFragmentManager().
                    findFragmentByTag(TagStoreFragment);

            if (fragmentStore != null)
            {
                fragmentStore.refresh();
            }
        }

        AdView adView = findViewById(R.id.adView);
        if (adView != null)
        {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        }

        // Syncs the vertical bar with the current view, then schedules the new-app check one
        // second later through handler.
        updateNavBarIndex();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNewAppPromptIfDue();
            }
        }, 1000);
    }

    /**
     * Listeners are removed and billing is disposed on every destroy. AppContext is torn down only
     * when finishing, so a configuration change keeps the project in memory and
     * restoreAutosaveIfNeeded skips reloading.
     */
    @Override
    protected void onDestroy() {
        navigationState.removeListener(this);
        handler.removeCallbacksAndMessages(null);
        if (AppContext.getInstance() != null) {
            if (AppContext.getInstance().repository != null) {
                AppContext.getInstance().repository.removeListener(this);
                AppContext.getInstance().repository.clearActivity();
                AppContext.getInstance().repository.dispose();
            }
        }

        if (isFinishing()) {
            if (AppContext.getInstance() != null) {
                AppContext.teardown(getApplicationContext());
            }
        }
        super.onDestroy();
    }

    /**
     * Autosaves only when the activity is finishing. The retained fragment is removed, and the
     * project bytes plus soundDir and basePath are serialized as an AutosaveData to autosavePath,
     * which restoreAutosaveIfNeeded reads back on the next cold start. Write errors are only
     * logged, and a null encoding skips the write.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        if (isFinishing())
        {
            RetainedStateFragment fragmentRetained = (RetainedStateFragment) getFragmentManager().
                    findFragmentByTag(TagRetainedFragment);

            if (fragmentRetained != null)
            {
                fragmentRetained.appState = null;
                getFragmentManager().beginTransaction().remove(fragmentRetained).commit();
            }

            byte[] data = ProjectCodec.encodeSection(2);
            if (data != null)
            {
                AutosaveData autosaveData = new AutosaveData();
                autosaveData.data = data;
                autosaveData.soundDir = AppContext.getInstance().soundDir;
                autosaveData.basePath = AppContext.getInstance().basePath;
                try (FileOutputStream fos = new FileOutputStream(autosavePath);
                     ObjectOutputStream oos = new ObjectOutputStream(fos))
                {
                    oos.writeObject(autosaveData);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "onPause: ", e);
                }
            }
        }

        Log.d(TAG, "onPause:");
    }

    /**
     * Runs the pane rebuild that was postponed while paused, then resumes billing when a billing
     * manager exists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        if (reloadPending)
        {
            showSelectedFragment();
            reloadPending = false;
        }


        Log.d(TAG, "onResume: ");
        if (AppContext.getInstance().repository != null) {
            AppContext.getInstance().repository.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * View items set the view number and fire event 1 so onChanged swaps the pane; the other items
     * open dialogs or activities or start project actions. The drawer is closed after every
     * selection, and true is always returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if (item.getItemId() == R.id.action_nav_stepseq) {
            navigationState.setCurrentView(3);
            navigationState.notifyListeners(1, null, null);
        } else if (item.getItemId() == R.id.action_nav_patternseq) {
            navigationState.setCurrentView(2);
            navigationState.notifyListeners(1, null, null);
        } else if (item.getItemId() == R.id.action_nav_tracks) {
            navigationState.setCurrentView(1);
            navigationState.notifyListeners(1, null, null);
        } else if (item.getItemId() == R.id.action_nav_piano_roll) {
            navigationState.setCurrentView(4);
            navigationState.notifyListeners(1, null, null);
        } else if (item.getItemId() == R.id.action_nav_mixer_drums) {
            navigationState.setCurrentView(5);
            navigationState.notifyListeners(1, null, null);
        } else if (item.getItemId() == R.id.action_nav_volume) {
            VolumeDialog pd = new VolumeDialog();
            pd.show(getFragmentManager(), "dialogVolume");
        } else if (item.getItemId() == R.id.action_nav_tempo) {
            TempoDialog pd = new TempoDialog();
            pd.show(getFragmentManager(), "dialogTempo");
        } else if (item.getItemId() == R.id.action_project_settings) {
            Intent intent = new Intent(this, ActivityProjectSettings.class);
            startActivityForResult(intent, 15);
        } else if (item.getItemId() == R.id.action_nav_share) {
            // Export follows the transport mode: 1 opens song export, 2 opens pattern export, and
            // any other mode does nothing.
            int mode = AppContext.getInstance().transport.getMode();
            if (mode == 1)
            {
                Intent i = new Intent(this, ActivityExportSong.class);
                startActivity(i);
            }
            else if (mode == 2)
            {
                Intent i = new Intent(this, ActivityExportPattern.class);
                startActivity(i);
            }
        } else if (item.getItemId() == R.id.action_nav_projects_new) {
            createNewProject();
        } else if (item.getItemId() == R.id.action_nav_projects_open) {
            Intent intent = new Intent(this, ActivityBrowserProjects.class);
            startActivityForResult(intent, 16);
        } else if (item.getItemId() == R.id.action_nav_projects_save) {
            saveCurrentProject();
        } else if (item.getItemId() == R.id.action_nav_projects_save_as) {
            // Save As always asks for a name, starting from an empty field.
            showSaveAsDialog("");
        } else if (item.getItemId() == R.id.action_help) {
            Intent intent = new Intent(this, ActivityHelp.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_rate_us) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(goToMarket);
        } else if (item.getItemId() == R.id.action_remove_ads) {
            openUpgradeActivity();
        } else if (item.getItemId() == R.id.action_store) {
            startActivity(new Intent(this, ActivityStore.class));
        } else if (item.getItemId() == R.id.action_new_sequence_app) {
            openNewAppPage();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Event 1 from uiState rebuilds the pane, or defers it while paused. Event 2 from the billing
     * manager carries a SkuEntry; for the remove-ads item, the menu entry, toolbar button, header
     * text, banner and interstitial setup are updated. The pane is also refreshed when the entry's
     * maxCount differs from its position. Other observables and events are ignored.
     */
    @Override
    public void onChanged(Observable o, int e, Object params)
    {
        if (o == navigationState)
        {
            if (e == 1)
            {
                if (paused)
                {
                    reloadPending = true;
                }
                else
                {
                    showSelectedFragment();
                }
            }
        }
        else if (o == AppContext.getInstance().repository)
        {
            if (e == 2)
            {
                SkuEntry r = (SkuEntry) params;
                if (r.sku.equals("a100_remove_ads"))
                {
                    updateRemoveAdsMenu();
                    updateRemoveAdsButton();
                    updateNavInfoText();
                    updateAdVisibility();
                    updateInterstitialAds();

                    if (r.maxCount != r.position)
                    {
                        refreshContentOrDefer();
                    }
                }
            }
        }
    }

    /**
     * When the useProjectTemplate resource is true, the named asset under Presets/Projects is
     * decoded. soundDir keeps the "as:" asset path, while basePath gets a "fi:" file in
     * presetsPath named by FileUtils.uniqueName. Until that file exists, saveCurrentProject asks
     * for a name and hasUnsavedChanges compares against the asset in soundDir. When the flag is
     * false or decoding fails, the default content is loaded from presetsPath.
     */
    private void loadPresetProject(String filename)
    {
        Resources res = getResources();
        boolean fProjectTemplate = res.getBoolean(R.bool.useProjectTemplate);
        if (fProjectTemplate)
        {
            NoteUtils.reset(AppContext.getInstance().model, AppContext.getInstance().player);
            AppContext.getInstance().model.initDefault();
            AppContext.getInstance().uiState.reset();
            AppContext.getInstance().soundGenerator.clearEvents();

            AppContext.getInstance().soundDir = "as:" + FileUtils.ASSETS_PATH +
                    "/Presets/Projects" + File.separator + filename;
            byte[] pFileBytes = FileUtils.readBytes(AppContext.getInstance().soundDir, getAssets());

            if (ProjectCodec.loadProject(pFileBytes))
            {
                String fileNameTmp = FileUtils.uniqueName(presetsPath, "project", "prj");
                AppContext.getInstance().basePath = "fi:" + presetsPath + File.separator +
                        fileNameTmp + ".prj";

                AppContext.getInstance().transport.notifyListeners(1, null, null);
                AppContext.getInstance().player.pause();
            }
            else
            {
                NoteUtils.reset(AppContext.getInstance().model, AppContext.getInstance().player);
                AppContext.getInstance().model.initDefault();
                AppContext.getInstance().uiState.reset();

                NoteUtils.clear();
                NoteUtils.loadDefault(this, presetsPath);
            }

        }
        else
        {
            NoteUtils.reset(AppContext.getInstance().model, AppContext.getInstance().player);
            AppContext.getInstance().model.initDefault();
            AppContext.getInstance().uiState.reset();
            AppContext.getInstance().soundGenerator.clearEvents();
            NoteUtils.clear();
            NoteUtils.loadDefault(this, presetsPath);
        }
    }

    /**
     * For example, entering "groove" checks presetsPath/groove.prj. If that file exists, a confirm
     * dialog tagged "confirmOverwriteItem" keeps the name for onConfirm; otherwise the project is
     * saved as "fi:" plus that path. Only "saveAskName" is handled.
     */
    @Override
    public void onTextEntered(String text, Bundle params)
    {
        String what = params.getString("what");

        if (what.equals("saveAskName"))
        {
            String fileName = text;
            String filePath = presetsPath + File.separator + fileName + ".prj";
            File file = new File(filePath);
            if (file.exists())
            {
                Bundle bundle = new Bundle();
                bundle.putString("what", "confirmOverwriteItem");
                bundle.putString("name", fileName);

                ConfirmDialog cd = ConfirmDialog.newInstance(null, "parentActivity", "Project with this name already exists.",
                        "Overwrite", "Cancel", bundle);
                cd.show(getFragmentManager(), "dialogConfirm");
            }
            else
            {
                saveProjectToUser("fi:" + filePath);
            }
        }
    }


    /**
     * Completes actions postponed by confirm dialogs, keyed by the "what" string: new project,
     * overwrite, load and remove-ads restore. The overwrite branch rebuilds the same "fi:" path as
     * onTextEntered from the stored name.
     */
    @Override
    public void onConfirm(Bundle params)
    {
        String what = params.getString("what");

        if (what.equals("confirmCreateNew"))
        {
            loadBasicKitProject();
            showSelectedFragment();
        }
        else if (what.equals("confirmOverwriteItem"))
        {
            String fileName = params.getString("name");
            String filePath = presetsPath + File.separator + fileName + ".prj";
            filePath = "fi:" + filePath;
            saveProjectToUser(filePath);

        }
        else if (what.equals("confirmLoad"))
        {
            String path = params.getString("compositePath");
            loadProjectFile(path);
            showSelectedFragment();
        }
        else if (what.equals("confirmRemoveAds"))
        {
            restoreRemoveAdsPurchase();
        }
    }

    /**
     * Cancelling leaves everything unchanged, and the postponed action in the bundle is dropped.
     */
    @Override
    public void onCancel(Bundle params)
    {
    }


    /**
     * The drawer's remove-ads item is visible only in the free version.
     */
    private void updateRemoveAdsMenu() {
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            if (menu != null) {
                MenuItem item = menu.findItem(R.id.action_remove_ads);
                if (item != null) {

                    item.setVisible(AppContext.getInstance().store.isFreeVersion());
                }
            }
        }
    }

    private void updateRemoveAdsButton() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            Button btn = toolbar.findViewById(R.id.btnRemoveAds);
            if (btn != null) {
                if (AppContext.getInstance().store.isFreeVersion()) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(this);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * In the paid version the banner is hidden and also detached from its parent group. Later
     * calls then find no adView and do nothing.
     */
    private void updateAdVisibility() {
        AdView adView = findViewById(R.id.adView);
        if (adView != null) {
            if (AppContext.getInstance().store.isFreeVersion()) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
                ViewGroup adViewParentGroup = findViewById(R.id.adViewParentGroup);
                if (adViewParentGroup != null) {
                    adViewParentGroup.removeView(adView);
                }
            }
        }
    }

    /**
     * Purchase state 0 creates one AdsCoordinator, registers it with timerHandler and stores it in
     * the interstitial holder; state 1 unregisters and clears it. The null checks keep repeated
     * calls from adding a second coordinator or removing one twice, and other states change
     * nothing.
     */
    private void updateInterstitialAds() {
        LibraryStore store = AppContext.getInstance().store;
        InterstitialHolder settings = AppContext.getInstance().interstitial;

        if (store.getPurchaseState() == 0) {
            if (settings.getManager() == null) {
                Sequencer sequencer = AppContext.getInstance().player;
                AdsCoordinator interstitialAd = AdsCoordinator.create(
                        getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.interstitial_ad_unit_id),
                        sequencer);
                AppContext.getInstance().timerHandler.addTask(interstitialAd, 20);
                settings.setManager(interstitialAd);
            }
        } else if (store.getPurchaseState() == 1) {
            if (settings.getManager() != null) {
                AppContext.getInstance().timerHandler.removeTask(settings.getManager());
                settings.setManager((AdsCoordinator) null);
            }
        }
    }

    /**
     * Maps the view number to a new pane: 3 StepSeqFragment, 4 PatternKeysFragment, 2
     * PatternSeqFragment, 1 TracksFragment, 5 ChannelMixerDrumsFragment. A new fragment replaces
     * the content under the "fragmentMain" tag each time. Unknown numbers keep the current pane
     * but still resync the drawer and the bar.
     */
    private void showSelectedFragment() {

        Fragment fragment = null;

        if (navigationState.getCurrentView() == 3)
        {
            fragment = new StepSeqFragment();
        }
        else if (navigationState.getCurrentView() == 4)
        {
            fragment = new PatternKeysFragment();
        }
        else if (navigationState.getCurrentView() == 2)
        {
            fragment = new PatternSeqFragment();
        }
        else if (navigationState.getCurrentView() == 1)
        {
            fragment = new TracksFragment();
        }
        else if (navigationState.getCurrentView() == 5)
        {
            fragment = new ChannelMixerDrumsFragment();
        }

        if (fragment != null)
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(R.animator.slide_left_in, R.animator.slide_right_out);
            trans.replace(R.id.placeholderContent, fragment, "fragmentMain").commit();
        }

        updateNavMenuChecked();
        updateNavBarIndex();
    }

    /**
     * The header text is searched inside the navigation view. The text is "v" + versionName + " " +
     * edition, or only the edition when the version cannot be read.
     */
    private void updateNavInfoText() {
        if (navigationView != null) {
            TextView infoView = navigationView.findViewById(R.id.navInfoText);
            if (infoView != null) {
                String edition;
                if (AppContext.getInstance().store.isFreeVersion()) {
                    edition = "Free";
                } else {
                    edition = "Pro";
                }
                String versionName = null;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionName = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String infoText = edition;
                if (versionName != null) {
                    infoText = "v" + versionName + " " + edition;
                }
                infoView.setText(infoText);
            }
        }
    }


    /**
     * Compares the freshly encoded project with the bytes of its source. A file basePath that
     * exists is compared with itself; one not yet written, as after loadPresetProject, is compared
     * with soundDir; an asset basePath is compared with itself. If either byte array is null the
     * result is false, so an unreadable source never triggers the confirm dialog.
     */
    private boolean hasUnsavedChanges()
    {
        boolean res = false;
        String s = AppContext.getInstance().basePath;
        Preconditions.check(s != null);
        String sourcePath = null;

        if (FileUtils.isFilePath(AppContext.getInstance().basePath))
        {
            if (!FileUtils.exists(AppContext.getInstance().basePath))
            {
                sourcePath = AppContext.getInstance().soundDir;
            }
            else
            {
                sourcePath = AppContext.getInstance().basePath;
            }
        }
        else if (FileUtils.isAssetPath(AppContext.getInstance().basePath))
        {
            sourcePath = AppContext.getInstance().basePath;
        }
        else
        {
            Preconditions.check(false);
        }

        byte[] bytesFile = FileUtils.readBytes(sourcePath, getAssets());
        byte[] bytesProject = ProjectCodec.encodeSection(2);

        if (bytesFile != null && bytesProject != null)
        {
            res = !Arrays.equals(bytesProject, bytesFile);
        }

        return res;
    }

    /**
     * Starts a purchase of "a100_remove_ads" only when the billing manager and its inventory exist
     * and the inventory holds no purchase for that item. In every other case it does nothing.
     */
    private void restoreRemoveAdsPurchase() {
        if (AppContext.getInstance().repository != null) {
            if (AppContext.getInstance().repository.getInventory() != null) {
                PurchaseInventory inventory = AppContext.getInstance().repository.getInventory();
                if (inventory.getPurchase("a100_remove_ads") == null) {
                    inventory.purchase("a100_remove_ads", "inapp");
                }
            }
        }
    }

}
