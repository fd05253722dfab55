package com.weldavel.pokershuffle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Starts the app from the launcher activity that the manifest names and drives the game in it:
 * touches go to the glview at the board's screen positions, and waits run on real time for the
 * logic and GL threads while the main looper is idled for their messages; a wait ends with an idle
 * after its condition held, so what those threads posted before it reaches the main thread first.
 */
class GameDriver {

	ActivityController<GameHomeScreen> home;
	ActivityController<GameScreen> game;
	/** A board driven without the game screen, when set. */
	GameBoard bare;

	private static final List<GameDriver> open = new ArrayList<>();

	GameDriver() {
		open.add(this);
	}

	/** Stops the logic and GL threads that the tests' game screens left running. */
	static void closeAll() {
		for (GameDriver d : open) {
			if (d.game != null && d.engine() != null) {
				((GameLoop) d.engine()).pause();
				((GLSurfaceView) d.game.get().findViewById(R.id.glview)).onPause();
			}
		}
		open.clear();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<GameHomeScreen> launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.weldavel.pokershuffle");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (ActivityController<GameHomeScreen>) Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Launches the app and presses New Game. */
	static GameDriver startNewGame() throws Exception {
		GameDriver d = new GameDriver();
		d.home = launch();
		d.home.get().findViewById(R.id.gotoGameBtn).performClick();
		d.openGame();
		return d;
	}

	void openGame() {
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(GameScreen.class, next).setup();
		waitLoaded();
	}

	void waitLoaded() {
		waitFor(() -> (Boolean) get(engine(), "initialized") && state() == 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			boolean held = condition.getAsBoolean();
			idle();
			if (held) {
				return;
			}
			SystemClock.sleep(10);
		}
		fail("timed out");
	}

	/** Waits until the board's animation is over. */
	void settle() {
		waitFor(() -> state() == 0);
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	Object engine() {
		return get(game.get(), "engine");
	}

	GameManager manager() {
		return (GameManager) get(engine(), "game");
	}

	GameBoard board() {
		return bare != null ? bare : (GameBoard) get(manager(), "board");
	}

	float f(String name) {
		return (Float) get(board(), name);
	}

	int i(String name) {
		return (Integer) get(board(), name);
	}

	int state() {
		return i("state");
	}

	int[] cells() {
		return (int[]) get(board(), "board");
	}

	int deckCard() {
		return ((Deck) get(board(), "deck")).current();
	}

	/** Puts the given cards on top of the deck, in order, followed by the rest. */
	void stackDeck(int... top) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		boolean[] used = new boolean[53];
		for (int c : top) {
			out.writeInt(c);
			used[c] = true;
		}
		for (int c = 1; c <= 52; c++) {
			if (!used[c]) {
				out.writeInt(c);
			}
		}
		((Deck) get(board(), "deck")).load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	float cardWidth() {
		return ((CardRenderer) get(board(), "cardRenderer")).width;
	}

	float cardHeight() {
		return ((CardRenderer) get(board(), "cardRenderer")).height;
	}

	float[] cell(int slot) {
		return new float[] { f("originX") + (slot % 5 + 0.5f) * f("cellWidth"),
				f("originY") + (slot / 5 + 0.5f) * f("cellHeight") };
	}

	float[] deck() {
		return new float[] { f("paddingX") + f("originX") + cardWidth() / 3 + cardWidth() / 2,
				f("handY") + cardHeight() / 2 };
	}

	float[] pile() {
		return new float[] { f("discardX") + cardWidth() / 2, f("handY") + cardHeight() / 2 };
	}

	float[] undoButton() {
		return new float[] { f("undoX") + f("undoSize") / 2, f("undoY") + f("undoSize") / 2 };
	}

	float[] message() {
		return new float[] { f("messageX") + f("messageWidth") / 2, f("messageY") + f("messageHeight") / 2 };
	}

	/** Sends a touch to the glview at a point in the board's coordinates, whose y grows upward. */
	void touch(int action, float[] p) {
		View view = game.get().findViewById(R.id.glview);
		MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p[0], view.getHeight() - p[1], 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	void tap(float[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		settle();
	}

	void drag(float[] from, float[] to) {
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		settle();
	}

	ShadowSoundPool sounds() {
		return shadowOf((SoundPool) get(get(board(), "soundPlayer"), "soundPool"));
	}

	/** Places the deck card in a cell by dragging it there. */
	void place(int slot) {
		drag(deck(), cell(slot));
	}
}
