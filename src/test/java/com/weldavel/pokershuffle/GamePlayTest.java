/*
 * Plays the game end to end through GameDriver. Each test starts from the launcher, drives the
 * board with taps and drags at its screen positions, and reads the outcome back from the board's
 * fields. The tests cover loading, placing, discarding, swapping, undo, scoring, submitting a full
 * board and keeping a game across a pause. After each test, closeAll stops the logic and GL
 * threads that the test's game screens left running.
 */
package com.weldavel.pokershuffle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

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
public class GamePlayTest {

	/**
	 * closeAll pauses the game loop and the GL view of every game screen that a GameDriver
	 * recorded, and then forgets them all.
	 */
	@After
	public void stopThreads() {
		GameDriver.closeAll();
	}

	@Test
	public void newGameDeletesTheSaveLoadsTexturesThenEnablesTheMenu() throws Exception {
		GameDriver d = new GameDriver();
		d.home = GameDriver.launch();
		// The slot 2 save is created by hand so the test can see that the New Game click alone
		// deletes it, before any game screen is built.
		File save = new File(d.home.get().getFilesDir(), "save_game_mode_2");
		assertTrue(save.createNewFile());
		d.home.get().findViewById(R.id.gotoGameBtn).performClick();
		assertFalse(save.exists());

		Intent next = shadowOf(d.home.get()).getNextStartedActivity();
		d.game = Robolectric.buildActivity(GameScreen.class, next).setup();
		// The game screen is built without waiting for it to load. While loading runs the options
		// menu stays empty, and after waitLoaded it holds five items.
		RoboMenu menu = new RoboMenu(d.game.get());
		d.game.get().onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());

		d.waitLoaded();
		// A progress of 1 means loading is done; the float compare uses a delta of 0. A new game
		// starts with every cell at -1, the empty value.
		assertEquals(1, d.manager().getProgress(), 0);
		for (int c : d.cells()) {
			assertEquals(-1, c);
		}
		d.game.get().onPrepareOptionsMenu(menu);
		assertEquals(5, menu.size());

		// The loading bar's frame leaves the modelview as it found it.
		float[] moved = new float[2];
		// The GL10 proxy answers every call with null and sums the x and y of each glTranslatef,
		// so a frame that undoes its own translations totals zero.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glTranslatef")) {
				moved[0] += (Float) a[0];
				moved[1] += (Float) a[1];
			}
			return null;
		});
		((LoadingScreen) GameDriver.get(d.engine(), "loadingScreen")).drawProgress(gl, 0.5f);
		assertArrayEquals(new float[2], moved, 0);
	}

	@Test
	public void placeACardByTapAndByDrag() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		// The deck card is read before each move, because placing a card brings up the next one.
		int card = d.deckCard();
		// A tap on an empty cell places the deck card there, just as a drag from the deck does.
		d.tap(d.cell(0));
		assertEquals(card, d.cells()[0]);
		card = d.deckCard();
		d.drag(d.deck(), d.cell(7));
		assertEquals(card, d.cells()[7]);
		assertEquals(2, d.i("placedCount"));
	}

	@Test
	public void discardTheDeckCardAndBoardCardsUpToFive() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		int card = d.deckCard();
		d.tap(d.pile());
		assertEquals(1, d.i("discardCount"));
		assertEquals(card, ((int[]) GameDriver.get(d.board(), "discardPile"))[0]);
		assertTrue(card != d.deckCard());

		// A board card is discarded by tapping it and then the pile, or by dragging it onto the
		// pile. Either way its cell returns to -1 and placedCount drops.
		d.place(0);
		d.tap(d.cell(0));
		d.tap(d.pile());
		assertEquals(-1, d.cells()[0]);
		assertEquals(2, d.i("discardCount"));

		d.place(1);
		d.drag(d.cell(1), d.pile());
		assertEquals(-1, d.cells()[1]);
		assertEquals(0, d.i("placedCount"));

		// Discards traced so far: the deck card (1), a tapped board card (2), a dragged board card
		// (3). A dragged deck card makes 4 and a tapped one 5. The sixth tap changes neither the
		// count nor the deck card.
		d.drag(d.deck(), d.pile());
		d.tap(d.pile());
		assertEquals(5, d.i("discardCount"));
		card = d.deckCard();
		d.tap(d.pile());
		assertEquals(5, d.i("discardCount"));
		assertEquals(card, d.deckCard());
	}

	@Test
	public void swapByTapAndMoveByDrag() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		d.place(0);
		d.place(1);
		int a = d.cells()[0];
		int b = d.cells()[1];
		// Tapping one filled cell and then another swaps their cards. A drag between two filled
		// cells swaps them back, and a drag onto an empty cell moves the card, so placedCount
		// stays 2.
		d.tap(d.cell(0));
		d.tap(d.cell(1));
		assertEquals(b, d.cells()[0]);
		assertEquals(a, d.cells()[1]);

		d.drag(d.cell(0), d.cell(1));
		assertEquals(a, d.cells()[0]);
		assertEquals(b, d.cells()[1]);

		d.drag(d.cell(1), d.cell(12));
		assertEquals(-1, d.cells()[1]);
		assertEquals(b, d.cells()[12]);
		assertEquals(2, d.i("placedCount"));
	}

	@Test
	public void undoReversesEachKindOfMove() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		// Each undo below restores the state from before one move. For a placement it returns the
		// card to the deck, for a deck discard it empties the pile, and for a swap or a board-card
		// discard it restores the cells.
		int first = d.deckCard();
		d.tap(d.cell(3));
		d.tap(d.undoButton());
		assertEquals(-1, d.cells()[3]);
		assertEquals(first, d.deckCard());
		assertEquals(0, d.i("placedCount"));

		d.tap(d.pile());
		d.tap(d.undoButton());
		assertEquals(0, d.i("discardCount"));
		assertEquals(first, d.deckCard());

		d.place(0);
		d.place(1);
		int[] before = d.cells().clone();
		d.tap(d.cell(0));
		d.tap(d.cell(1));
		d.tap(d.undoButton());
		assertArrayEquals(before, d.cells());

		// Tapping cell 1 and then the pile discards that board card. Undo puts it back in cell 1
		// and resets the pile count to 0.
		d.tap(d.cell(1));
		d.tap(d.pile());
		d.tap(d.undoButton());
		assertArrayEquals(before, d.cells());
		assertEquals(0, d.i("discardCount"));
		assertEquals(2, d.i("placedCount"));
	}

	@Test
	public void linesAreScoredAndARiseFlashesAndSounds() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		// ace of the first suit, ace of the second, then a two of the third
		d.stackDeck(1, 14, 28);
		d.place(0);
		assertEquals(0, d.board().getScore());
		assertFalse(d.sounds().wasResourcePlayed(R.raw.good));
		d.place(1);
		assertEquals(2, d.board().getScore());
		assertEquals(2, ((int[]) GameDriver.get(d.board(), "lineScores"))[0]);
		assertEquals(2, GameDriver.get(GameDriver.get(d.board(), "scoreDisplay"), "value"));
		assertTrue(((boolean[]) GameDriver.get(d.board(), "highlightedLines"))[0]);
		assertTrue(d.sounds().wasResourcePlayed(R.raw.good));
		d.place(5);
		assertEquals(2, d.board().getScore());
		assertFalse(((boolean[]) GameDriver.get(d.board(), "highlightedLines"))[0]);
	}

	@Test
	public void aFullBoardIsSubmittedAndAHighScoreAsksForAName() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		d.stackDeck();
		// With no cards given, stackDeck leaves cards 1 to 52 in order, so slot s gets card s + 1
		// and each row of cell() holds five consecutive cards. Four straight flushes at 75 each,
		// the value RulesTest gives a straight flush, make the 300.
		for (int slot = 0; slot < 25; slot++) {
			d.place(slot);
		}
		// rows of cards 1-5, 6-10, 16-20 and 21-25 are straight flushes
		assertEquals(300, d.board().getScore());

		// Tapping the message opens a confirm dialog. After it is confirmed, the wait runs until
		// state 7 and until a newer dialog, the name prompt, has replaced the confirm.
		d.tap(d.message());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameDriver.waitFor(() -> d.state() == 7 && ShadowDialog.getLatestDialog() != confirm);

		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.plyName)).setText("Ann");
		nameDialog.findViewById(R.id.createProfileBtn).performClick();
		// A fresh HighScores reads what was stored: the named entry sits at position 0 of slot 2.
		HighScores scores = new HighScores(d.game.get());
		assertEquals("Ann", scores.getName(2, 0));
		assertEquals(300, scores.getScore(2, 0));

		Intent next = shadowOf(d.game.get()).getNextStartedActivity();
		assertEquals(ResultsScreen.class.getName(), next.getComponent().getClassName());
		ActivityController<ResultsScreen> results = Robolectric.buildActivity(ResultsScreen.class, next).setup();
		// On the results screen the first row, which holds the new entry, is cyan and the second
		// row stays white.
		assertEquals(Color.CYAN, ((TextView) results.get().findViewById(R.id.tableRName1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) results.get().findViewById(R.id.tableRName2)).getCurrentTextColor());
	}

	@Test
	public void pauseSavesAndResumeBringsTheGameBack() throws Exception {
		GameDriver d = GameDriver.startNewGame();
		// Cards 1 and 14 are aces of two suits (suit * 13 + rank, as RulesTest builds them), so
		// slots 0 and 1 hold a pair.
		d.stackDeck(1, 14);
		d.place(0);
		d.place(1);
		d.tap(d.pile());
		// The tap on cell 0 and then cell 6 moves the card from slot 0 to slot 6. In cell()'s grid
		// 6 % 5 = 1, so that card lands in slot 1's column, which fits the score of 2 checked
		// after resume.
		d.tap(d.cell(0));
		d.tap(d.cell(6));
		int[] cells = d.cells().clone();
		int card = d.deckCard();

		// The game activity is destroyed and the home screen resumed, and the home screen offers
		// Resume Game because a save exists.
		d.game.pause().stop().destroy();
		d.home.pause().resume();
		d.home.get().findViewById(R.id.resumeGameBtn).performClick();
		d.openGame();

		assertArrayEquals(cells, d.cells());
		assertEquals(card, d.deckCard());
		assertEquals(1, d.i("discardCount"));
		assertEquals(2, d.board().getScore());
		// The undo history survives the reload as well: undo moves the card from slot 6 back to
		// slot 0.
		d.tap(d.undoButton());
		assertEquals(1, d.cells()[0]);
		assertEquals(-1, d.cells()[6]);
	}
}
