/*
 * Tests the rules apart from the game screen: hand values of full and partial lines, high-score
 * insertion and storage, and a board's save and load. Boards here are built directly with a
 * main-looper handler and driven by calling their touch and update methods. GameDriver reads their
 * fields through its bare board.
 */
package com.weldavel.pokershuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Cards are numbered suit * 13 + rank with ranks 1 to 13, so card(1, 1) is 14 and card(3, 13)
	 * is 52.
	 */
	private static int card(int suit, int rank) {
		return suit * 13 + rank;
	}

	private static int score(int... cards) {
		return new HandEvaluator().evaluate(cards);
	}

	/**
	 * The scale shown here runs: royal flush 100, straight flush 75, four of a kind 50, full house
	 * 25, flush 20, straight 15 with the ace high or low, three of a kind 10, two pair 5 and pair
	 * 2. A-2-3-4-6 of mixed suits scores nothing.
	 */
	@Test
	public void fullLinesScoreTheirBestHand() {
		assertEquals(100, score(card(0, 10), card(0, 1), card(0, 12), card(0, 11), card(0, 13)));
		assertEquals(75, score(card(1, 2), card(1, 3), card(1, 4), card(1, 5), card(1, 6)));
		assertEquals(50, score(card(0, 5), card(1, 5), card(2, 5), card(3, 5), card(0, 9)));
		assertEquals(25, score(card(0, 7), card(1, 7), card(2, 7), card(0, 9), card(1, 9)));
		assertEquals(20, score(card(2, 2), card(2, 4), card(2, 6), card(2, 8), card(2, 10)));
		assertEquals(15, score(card(0, 9), card(1, 10), card(2, 11), card(3, 12), card(0, 13)));
		assertEquals(15, score(card(0, 1), card(1, 10), card(2, 11), card(3, 12), card(0, 13)));
		assertEquals(15, score(card(0, 1), card(1, 2), card(2, 3), card(3, 4), card(0, 5)));
		assertEquals(10, score(card(0, 7), card(1, 7), card(2, 7), card(0, 9), card(1, 2)));
		assertEquals(5, score(card(0, 7), card(1, 7), card(2, 9), card(0, 9), card(1, 2)));
		assertEquals(2, score(card(0, 7), card(1, 7), card(2, 9), card(0, 3), card(1, 2)));
		assertEquals(0, score(card(0, 1), card(1, 2), card(2, 3), card(3, 4), card(0, 6)));
	}

	@Test
	public void partialLinesScoreOnlyWhatTheirCardsCanMake() {
		// -1 marks an empty cell. Sets of equal ranks count wherever their cards sit, but four
		// cards of a straight flush with one gap score 0, so a straight or flush needs all five
		// cards.
		assertEquals(0, score(-1, -1, -1, -1, -1));
		assertEquals(0, score(-1, card(0, 4), -1, -1, -1));
		assertEquals(2, score(card(0, 4), -1, -1, card(1, 4), -1));
		assertEquals(0, score(card(0, 4), -1, -1, card(1, 5), -1));
		assertEquals(10, score(card(0, 4), card(1, 4), -1, card(2, 4), -1));
		assertEquals(2, score(card(0, 4), card(1, 4), -1, card(2, 5), -1));
		assertEquals(50, score(card(0, 4), card(1, 4), card(3, 4), card(2, 4), -1));
		assertEquals(10, score(card(0, 4), card(1, 4), card(3, 4), card(2, 8), -1));
		assertEquals(5, score(card(0, 4), card(1, 4), card(3, 8), card(2, 8), -1));
		assertEquals(2, score(card(0, 4), card(1, 4), card(3, 8), card(2, 9), -1));
		assertEquals(0, score(-1, card(0, 2), card(0, 3), card(0, 4), card(0, 5)));
	}

	@Test
	public void addScoreInsertsAboveTiesAndDropsTheFifth() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		HighScores scores = new HighScores(activity);
		// addScore returns the position the entry took, or -1. Traced: a 30 goes to 0, b 50 to 0,
		// c 10 to 2, and d 20 to 2 above c. e 40 goes to 1, then f 40 also to 1, above the tied e,
		// which pushes c out as a sixth entry. g 19 is below the fifth score of 20, so it gets -1.
		assertEquals(0, scores.addScore(2, 30, "a"));
		assertEquals(0, scores.addScore(2, 50, "b"));
		assertEquals(2, scores.addScore(2, 10, "c"));
		assertEquals(2, scores.addScore(2, 20, "d"));
		assertEquals(1, scores.addScore(2, 40, "e"));
		assertEquals(1, scores.addScore(2, 40, "f"));
		assertEquals(-1, scores.addScore(2, 19, "g"));
		// Equalling the fifth score is not enough; only a higher score qualifies.
		assertFalse(scores.isHighScore(2, 20));
		assertTrue(scores.isHighScore(2, 21));

		// A new HighScores reads the stored table back: slot 2 in order, slot 1 untouched at ---,
		// and playerName is f, the last accepted entry, not the rejected g.
		HighScores reread = new HighScores(activity);
		String[] names = { "b", "f", "e", "a", "d" };
		int[] values = { 50, 40, 40, 30, 20 };
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], reread.getName(2, i));
			assertEquals(values[i], reread.getScore(2, i));
			assertEquals("---", reread.getName(1, i));
		}
		assertEquals("f", reread.playerName);
	}

	/**
	 * Builds a 320 by 420 board for slot 2, passing the main-looper handler for both handler
	 * parameters.
	 */
	private static GameBoard newBoard() {
		Context context = RuntimeEnvironment.getApplication();
		SoundPlayer sounds = new SoundPlayer();
		sounds.init(context);
		Handler handler = new Handler(Looper.getMainLooper());
		GameBoard board = new GameBoard(new TextureManager(context, null), sounds, new Settings(context), handler, handler, 2);
		board.layout(320, 420);
		return board;
	}

	/**
	 * Round-trips a board through save into bytes and load into a freshly built board.
	 */
	private static GameBoard reload(GameBoard board) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		board.save(new DataOutputStream(bytes));
		GameBoard loaded = newBoard();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return loaded;
	}

	@Test
	public void savedGamesLoadBackWithAnimationsDroppedAndFinishedGamesEmpty() throws Exception {
		GameDriver d = new GameDriver();
		d.bare = newBoard();
		d.stackDeck(1, 14, 27);
		float[] deck = d.deck();
		// Touches go straight to the board in its own coordinates, with no glview in between.
		// update(300) then advances the board before the next touch.
		d.bare.onTouchDown(deck[0], deck[1]);
		float[] cell = d.cell(0);
		d.bare.onTouchMove(cell[0], cell[1]);
		d.bare.onTouchUp(cell[0], cell[1]);
		d.bare.update(300);
		cell = d.cell(1);
		d.bare.onTouchDown(cell[0], cell[1]);
		// A touch down on cell 1 leaves the board in state 1, and the reload must bring it back to
		// 0.
		assertEquals(1, d.state());

		// After the reload the placement in slot 0 is kept, card 14 is next in the deck and one
		// card counts as placed.
		d.bare = reload(d.bare);
		assertEquals(0, d.state());
		assertEquals(1, d.cells()[0]);
		assertEquals(-1, d.cells()[1]);
		assertEquals(14, d.deckCard());
		assertEquals(1, d.i("placedCount"));

		// startFinish plus updates of 1000 and 1500 bring the board to state 7. A board saved in
		// that state loads as an empty game with a score of 0.
		d.bare.startFinish();
		d.bare.update(1000);
		d.bare.update(1500);
		assertEquals(7, d.state());
		d.bare = reload(d.bare);
		assertEquals(0, d.state());
		for (int c : d.cells()) {
			assertEquals(-1, c);
		}
		assertEquals(0, d.bare.getScore());
	}
}
