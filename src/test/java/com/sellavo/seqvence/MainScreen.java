package com.sellavo.seqvence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import app.core.AppContext;

import com.sellavo.seqvence.editors.activities.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Drives the main screen in tests as a user would: start it, let the app's timers run, pick
 * drawer items, and finish it, which autosaves and releases the app context.
 */
public final class MainScreen {
    public final ActivityController<ActivityMain> controller;
    public final ActivityMain activity;

    private MainScreen(ActivityController<ActivityMain> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts ActivityMain as the launcher does, past the new-app page it opens after a second. */
    public static MainScreen start() {
        MainScreen screen = new MainScreen(Robolectric.buildActivity(ActivityMain.class).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        run(200);
        return screen;
    }

    /** Lets the main looper run for about this many milliseconds of real time. */
    public static void run(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // An animation frame of the played-notes queue: Robolectric ends its endless animator.
            if (AppContext.getInstance() != null) {
                AppContext.getInstance().noteQueue.onAnimationUpdate(null);
            }
        }
    }

    /** The editor fragment on screen. */
    public Fragment content() {
        return activity.getFragmentManager().findFragmentByTag("fragmentMain");
    }

    /** Taps an item of the navigation drawer. */
    public void selectDrawerItem(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        run(100);
    }

    /** Leaves the main screen as Back does; safe to call when it is already gone. */
    public void finish() {
        if (!activity.isDestroyed()) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        if (AppContext.getInstance() != null) {
            AppContext.teardown(activity);
        }
    }
}
