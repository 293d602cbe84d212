/*
 * Holds one shared instance that builds and links the app's sequencer model, song, transport,
 * sound generator, player, timer and render engine. initialize creates it once, creates the app
 * directories and wires everything in setUp, and getInstance returns null before that and after
 * teardown. The timer ticks the player, the playback controller and the render engine, while
 * listeners connect the model, transport and engine to the song and player. teardown pauses and
 * stops these parts, closes the database helper, saves the interstitial state, unregisters the
 * lifecycle tracker and clears the instance so a later initialize builds a fresh one.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import app.ads.feed.InterstitialHolder;
import app.audio.sequencer.AudioEngine;
import app.component.store.BillingManager;
import app.component.store.LibraryStore;
import app.component.ui.DialogFactory;
import app.db.DatabaseHelper;
import app.sequence.Config;
import app.sequence.EventCollector;
import app.sequence.Sequencer;
import app.timer.TimerHandler;
import app.ui.NoteQueue;

import com.sellavo.seqvence.app.ActivityLifecycleTracker;
import com.sellavo.seqvence.app.AppDirectories;
import com.sellavo.seqvence.audioprocess.PlaybackController;

import java.io.File;

public class AppContext {
    public Sequencer model = null;
    public EventCollector song = null;
    public Config transport;
    public app.sequencer.Sequencer player = null;
    public com.sellavo.seqvence.audioprocess.AudioEngine soundGenerator = null;
    public PlaybackController playbackController = null;
    public NoteQueue noteQueue;
    public TimerHandler timerHandler;
    public AudioEngine engine;
    public DialogFactory uiState;
    public InterstitialHolder interstitial;
    public BillingManager repository;
    public LibraryStore store;

    public String basePath = null;
    public String soundDir = null;

    public AssetManager assets = null;

    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;

    private ActivityLifecycleTracker tracker;

    private static AppContext instance;

    /**
     * Repeated calls do nothing until teardown. The instance is assigned before setUp runs, and
     * setUp relies on that when it calls getInstance.
     */
    public static void initialize(Context context) {
        if(instance == null) {
            instance = new AppContext();
            AppDirectories.createAppDirectories(context);
            instance.setUp(context);
        }
    }
    public static void teardown(Context context) {
        if(instance != null) {
            // Playback and timer ticks stop first, before the sound generator used by the player
            // and render engine is stopped and destroyed.
            instance.player.pause();
            instance.timerHandler.stop();
            instance.soundGenerator.stop();
            instance.soundGenerator.destroy();
            instance.dbHelper.close();
            instance.interstitial.saveState(context);
            ((Application) context.getApplicationContext())
                    .unregisterActivityLifecycleCallbacks(instance.tracker);
            instance = null;
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    private void setUp(Context context) {
        
        assets = context.getAssets();
        dbHelper = new DatabaseHelper(context);
        // getInstance() already returns this object here, because initialize assigns it before
        // calling setUp.
        database = getInstance().dbHelper.getWritableDatabase();
        model = Sequencer.create(90);

        transport = new Config();
        song = new EventCollector(model);
        song.setProject(transport);
        soundGenerator = com.sellavo.seqvence.audioprocess.AudioEngine.create(context.getFilesDir() + File.separator + "soundgen", assets);
        playbackController = new PlaybackController();
        playbackController.attachEngine(soundGenerator);
        noteQueue = new NoteQueue();
        noteQueue.setCapacity(2);
        noteQueue.restart();
        player = new app.sequencer.Sequencer(transport, song, soundGenerator, noteQueue);
        player.setMode(1);
        timerHandler = new TimerHandler();
        timerHandler.addTask(player, 1);
        timerHandler.addTask(playbackController, 1);

        // The render engine gets its processor and song before it is added to the timer. It starts
        // in its setup state and renders only after dispatch passes it a block range.
        engine = new AudioEngine();
        engine.setProcessor(soundGenerator);
        engine.setSequence(song);

        timerHandler.addTask(engine, 1);

        // The song listens to the render engine's notifications, and both the song and the player
        // listen to transport changes.
        engine.addListener(song);
        transport.addListener(song);
        model.addListener(player);
        transport.addListener(player);

        uiState = new DialogFactory();

        interstitial = new InterstitialHolder();
        interstitial.setManager(null);
        store = new LibraryStore();
        // Stops playback once no activity of the app is visible.
        tracker = new ActivityLifecycleTracker();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(tracker);
        soundGenerator.start();


    }
}
