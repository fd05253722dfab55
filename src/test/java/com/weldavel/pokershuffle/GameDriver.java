package com.weldavel.pokershuffle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from the launcher activity that the manifest names and drives the game in it.
 */
class GameDriver {

	@SuppressWarnings("unchecked")
	static ActivityController<GameHomeScreen> launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.weldavel.pokershuffle");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (ActivityController<GameHomeScreen>) Robolectric.buildActivity(launcher, intent).setup();
	}
}
