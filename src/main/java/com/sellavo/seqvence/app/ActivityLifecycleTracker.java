/*
 * Counts activity lifecycle callbacks across the app so it can tell when the last started activity
 * has stopped. At that point it pauses the player held by AppContext and notifies that player's
 * listeners. Only the started and stopped counts drive behaviour; the paused and resumed counts
 * appear only in toString.
 */
package com.sellavo.seqvence.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.AppContext;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private int mPaused = 0;
	private int mResumed = 0;
	private int mStopped = 0;
	private int mStarted = 0;

	/**
	 * An activity counts as visible while more have started than stopped; e.g. A and B started (2)
	 * and A stopped (1) gives true, then B stopped (2 vs 2) gives false.
	 */
	public boolean hasVisibleActivity() {
		return (mStarted > mStopped);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {
		++mPaused;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		++mResumed;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityStarted(Activity activity) {
		++mStarted;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++mStopped;

		// A configuration change such as rotation stops the activity and starts a new instance, so
		// the pause is skipped then and playback keeps running across it.
		boolean isRotating = activity.isChangingConfigurations();
		boolean isRunning = hasVisibleActivity();

		if (!isRotating && !isRunning) {
			if (AppContext.getInstance() != null) {
				AppContext.getInstance().player.pause();
				AppContext.getInstance().player.notifyListeners(2, null, null);
			}
		}
	}

	@Override
	public String toString() {
		return ("{" +
				"mPaused=" + mPaused +
				", mResumed=" + mResumed +
				", mStopped=" + mStopped +
				", mStarted=" + mStarted +
				'}');
	}
}
