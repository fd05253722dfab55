/*
 * Checks which buttons the launcher's home screen shows, with and without a save for the
 * application's save slot.
 */
package com.weldavel.pokershuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void launcherShowsTheHomeButtonsAndResumeOnlyWithASave() throws Exception {
		ActivityController<GameHomeScreen> home = GameDriver.launch();
		GameHomeScreen screen = home.get();
		GameApplication app = (GameApplication) screen.getApplication();
		// The save slot is 2, which is why the save file created below is save_game_mode_2.
		assertEquals(2, app.saveSlot);
		// Only visible buttons are listed, by their text, so the expected string shows that Resume
		// Game stays hidden while no save exists.
		StringBuilder shown = new StringBuilder("Home screen shows:");
		for (int id : new int[] { R.id.gotoGameBtn, R.id.resumeGameBtn, R.id.upgradeBtn, R.id.viewScoresBtn }) {
			Button button = (Button) screen.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				shown.append(" [").append(button.getText()).append(']');
			}
		}
		System.out.println(shown);
		assertEquals("Home screen shows: [New Game] [Upgrade] [High Scores]", shown.toString());

		assertTrue(new File(screen.getFilesDir(), "save_game_mode_2").createNewFile());
		// Pausing and resuming makes the screen check the files again, so the new save reveals
		// Resume Game.
		home.pause().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.resumeGameBtn).getVisibility());
	}
}
