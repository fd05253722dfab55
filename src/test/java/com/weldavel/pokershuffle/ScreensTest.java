/*
 * Tests the activities around the board: the results screen, the high-score table, the game's
 * options menu and settings dialog, the hand info screen, the upgrade button and the ad view. Most
 * tests start a game through GameDriver and follow the intents it starts into activities built
 * from those intents. Game threads are stopped after each test.
 */
package com.weldavel.pokershuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@After
	public void stopThreads() {
		GameDriver.closeAll();
	}

	/**
	 * Returns and consumes the next intent the activity started, so each call sees a newer one.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsShowTheScoreAndLeadToPlayAgainOrTheMainMenu() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		d.place(0);
		((GameLoop) d.engine()).finishGame();
		// The results intent arrives later, so the test waits for it, peeking so the intent stays
		// for next() to take.
		GameDriver.waitFor(() -> shadowOf(d.game.get()).peekNextStartedActivity() != null);
		Intent results = next(d.game.get());
		// The game screen is stopped while the results screen is up, and restarted after the
		// results screen finishes.
		d.game.pause().stop();

		ResultsScreen screen = Robolectric.buildActivity(ResultsScreen.class, results).setup().get();
		// One placed card scores 0, and the first name row stays white, unlike the cyan row after
		// the high score in GamePlayTest.
		assertEquals("You scored 0 points.", text(screen, R.id.totMovesLbl));
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tableRName1)).getCurrentTextColor());
		screen.findViewById(R.id.plyAgainBtn).performClick();
		assertTrue(screen.isFinishing());
		// Play Again finishes the results screen, and the restarted game shows a new board with
		// cell 0 empty.
		d.game.restart().resume();
		d.waitLoaded();
		assertEquals(-1, d.cells()[0]);
		assertEquals(0, d.i("placedCount"));

		d.game.pause().stop();
		// The results screen is rebuilt from the same intent to try Main Menu, after which the
		// restarted game screen finishes itself.
		screen = Robolectric.buildActivity(ResultsScreen.class, results).setup().get();
		screen.findViewById(R.id.mainMenuBtn).performClick();
		assertTrue(screen.isFinishing());
		d.game.restart().resume();
		assertTrue(d.game.get().isFinishing());
	}

	@Test
	public void highScoresShowTheTableAndClearAsksFirst() throws Exception {
		ActivityController<GameHomeScreen> home = GameDriver.launch();
		// An entry of 40 is added to slot 2 before the table opens, so row 1 shows it and row 2
		// shows the empty name ---.
		new HighScores(home.get()).addScore(2, 40, "Bo");
		home.get().findViewById(R.id.viewScoresBtn).performClick();
		HighScoresScreen screen = Robolectric.buildActivity(HighScoresScreen.class, next(home.get())).setup().get();
		assertEquals("Bo", text(screen, R.id.tableRName1));
		assertEquals("40", text(screen, R.id.tableRScore1));
		assertEquals("---", text(screen, R.id.tableRName2));

		screen.findViewById(R.id.btnClear).performClick();
		// Clear asks first: the negative button keeps the table. The positive button empties it
		// both on screen and in storage, with scores shown as 0. idle lets the work the click
		// posted run first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameDriver.idle();
		assertEquals("Bo", text(screen, R.id.tableRName1));

		screen.findViewById(R.id.btnClear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.idle();
		assertEquals("---", text(screen, R.id.tableRName1));
		assertEquals("0", text(screen, R.id.tableRScore1));
		assertEquals(0, new HighScores(screen).getScore(2, 0));
	}

	@Test
	public void theGameMenuHoldsFiveItemsThatDoWhatTheyName() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		GameScreen screen = d.game.get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onPrepareOptionsMenu(menu);
		// Titles are checked in menu order, and each item's id equals its index, which findItem
		// relies on.
		String[] titles = { "Buy Full Version", "Hand Score Info", "Appearance and Sound", "More Games", "Try Video Poker" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle());
		}
		// Indexed by item id; ids 1 and 2 open screens rather than links, hence null. The
		// package-based links follow StoreLinks: ids 0 and 4 add an app name to this app's package
		// prefix, and id 3 searches by the text between the package name's first and last dots.
		String[] links = { "market://details?id=com.weldavel.pokersolitaire", null, null,
				"market://search?q=pub:weldavel", "market://details?id=com.weldavel.jumbovideopokerfree" };
		for (int id : new int[] { 0, 3, 4 }) {
			screen.onOptionsItemSelected(menu.findItem(id));
			Intent link = next(screen);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(links[id], link.getDataString());
		}
		// Item 1 opens HandInfoScreen and item 2 opens the settings dialog, recognised by its
		// sound checkbox.
		screen.onOptionsItemSelected(menu.findItem(1));
		assertEquals(HandInfoScreen.class.getName(), next(screen).getComponent().getClassName());
		screen.onOptionsItemSelected(menu.findItem(2));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.soundChk));
	}

	@Test
	public void settingsAreSavedAndFollowedBySoundAndWindowFlags() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		GameScreen screen = d.game.get();
		// Fullscreen and keep-screen-on start set, and sound starts checked.
		int flags = screen.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		shadowOf(screen).clickMenuItem(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox sound = (CheckBox) dialog.findViewById(R.id.soundChk);
		assertTrue(sound.isChecked());
		// Unchecking all three boxes clears both flags, adds FLAG_FORCE_NOT_FULLSCREEN and stores
		// sound as off in Settings.
		sound.performClick();
		((CheckBox) dialog.findViewById(R.id.fullscreenChk)).performClick();
		((CheckBox) dialog.findViewById(R.id.keepscreenOnChk)).performClick();
		GameDriver.idle();
		flags = screen.getWindow().getAttributes().flags;
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertFalse(new Settings(screen).getSoundEnabled());

		// With sound off, the tap on cell 0 plays neither whoosh nor click_a.
		d.tap(d.cell(0));
		assertFalse(d.sounds().wasResourcePlayed(R.raw.whoosh));
		assertFalse(d.sounds().wasResourcePlayed(R.raw.click_a));

		// A brand-new game, started after the screen is destroyed, still reads sound as off from
		// Settings.
		d.game.pause().stop().destroy();
		d.home.pause().resume();
		d.home.get().findViewById(R.id.gotoGameBtn).performClick();
		d.openGame();
		assertFalse(((GameLoop) d.engine()).isSoundOn());
	}

	@Test
	public void handInfoCapsEachCardImageAtASixthOfTheWidth() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		shadowOf(d.game.get()).clickMenuItem(1);
		HandInfoScreen screen = Robolectric.buildActivity(HandInfoScreen.class, next(d.game.get())).setup().get();
		// Each image's max width must be the screen width divided by six in whole pixels; a
		// 320-pixel-wide screen gives 53.
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		// The first image's grandparent holds one LinearLayout per row. Every image in every row
		// is counted, 45 in all.
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.a_cardImage1).getParent().getParent();
		int images = 0;
		for (int r = 0; r < rows.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++, images++) {
				assertEquals(metrics.widthPixels / 6, ((ImageView) row.getChildAt(c)).getMaxWidth());
			}
		}
		assertEquals(45, images);
	}

	@Test
	public void upgradeOpensTheStorePageOfTheFullVersion() throws Exception {
		ActivityController<GameHomeScreen> home = GameDriver.launch();
		// Upgrade opens the same store page as the menu's Buy Full Version item.
		home.get().findViewById(R.id.upgradeBtn).performClick();
		Intent link = next(home.get());
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.weldavel.pokersolitaire", link.getDataString());
	}

	@Test
	public void theGameScreenLoadsAnAdRequest() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		// The ad view's request field is set by the time the new game has loaded.
		assertNotNull(((AdView) d.game.get().findViewById(R.id.adView)).request);
	}
}
