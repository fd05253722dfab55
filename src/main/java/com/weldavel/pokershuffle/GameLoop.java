/*
 * Runs the game's logic on a background thread while the caller forwards drawing, input and
 * settings to a GameManager. start builds a one-permit Semaphore, a loading screen and the
 * GameManager, then launches the loop thread. Each time the loop holds the lock and sees state
 * INITIAL, it calls tick and sets state to RAN. Another tick only happens after something sets
 * state back to INITIAL. tick waits until the game reports loaded, posts message 0 once to the
 * constructor's handler, and from then on advances the game by elapsed wall time. pause stops the
 * thread before saving.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class GameLoop {

	/**
	 * Takes one of INITIAL, RAN or STOPPED, and the loop reads and writes it only while holding
	 * lock.
	 */
	public volatile int state;
	private LoadingScreen loadingScreen;
	private GameManager game;
	private Thread thread;
	private TextureManager textures;
	private long lastTimeMillis;
	private boolean started, initialized;
	private int screenWidth, screenHeight;
	private Handler handler;
	/**
	 * Stays null until start runs, and pause uses that to do nothing before the game exists.
	 */
	public Semaphore lock;
	
	public GameLoop(Handler h) {
		initialized = false;
		handler = h;
		lock = null;
	}

	private void tick() {
		if (!initialized) {
			if (!game.isLoaded()) 
				return;
			handler.sendEmptyMessage(0);
			initialized = true;
		}
		
		long timeMillis = System.currentTimeMillis();
		long elapsedTimeMillis;
		
		// The first tick after loading only records the clock, so the game is never advanced by
		// the time since the epoch.
		if (!started) {
			started = true;
			lastTimeMillis = timeMillis;
		} else {
			elapsedTimeMillis = timeMillis - lastTimeMillis;
			
			// Caps the step at one second: if 5000 ms passed while suspended, advance receives
			// 1000.
			if (elapsedTimeMillis > 1000)
				elapsedTimeMillis = 1000;
			
			game.advance(elapsedTimeMillis);
			lastTimeMillis = timeMillis;
		}
		
	}
	
	Runnable gameLoop = new Runnable() {
		@Override
		public void run() {
			while (true) {
				boolean ready = false;
				
				do {
					// When state is INITIAL the permit is kept through tick and the RAN update, so
					// no other thread can change state mid-tick.
					lock.acquireUninterruptibly();
					
					if (state == STOPPED) {
						lock.release();
						return;
					}
					
					if (state == INITIAL)
						ready = true;
				
					else {
						// Releases the lock and yields, so other threads can take the lock and
						// change state before the next check.
						lock.release();
					
						try { Thread.sleep(0); }
						catch (InterruptedException e) {}
					}
				} while (!ready);
					
				tick();
				state = RAN;
				lock.release();
			}
		}
	}; 

	public static final int INITIAL = 0;
	public static final int RAN = 1;
	public static final int STOPPED = 2;
	
	
	/**
	 * Marks the state STOPPED under the lock, waits for the loop thread to exit, and only then
	 * saves, so no tick runs during the save.
	 */
	public void pause() {
		if (lock == null)
			return;
		
		lock.acquireUninterruptibly();
		if (game != null)
			game.release();
		state = STOPPED;
		lock.release();
		
		while (thread.isAlive())
			try { Thread.sleep(0); }
			catch (InterruptedException e) {}
		
		if (game != null)
			game.saveGame();
	}
	
	public void touchDown(float x, float y) {
		if (initialized)
			game.onPress(x, y);
	}

	/**
	 * Calls game directly, so start must have run first.
	 */
	public void setSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
		
		game.setSize(w, h);
		if (loadingScreen != null)
			loadingScreen.setScreenSize(screenWidth, screenHeight);
	}

	public void start(Context context, TextureManager t, Handler messageHandler, Handler finishHandler) {
		lock = new Semaphore(1);
		state = INITIAL;
		
		textures = t;
		
		initialized = false;
		loadingScreen = new LoadingScreen(textures);
		loadingScreen.setScreenSize(screenWidth, screenHeight);
		game = new GameManager(context, textures, messageHandler, finishHandler);
		started = false;
		thread = new Thread(gameLoop, "VideoPokerLogic");
		thread.start();
	}

	public void draw(GL10 gl) {
		if (initialized) {
			game.draw(gl);
		} else {
			// Until loading finishes, draws the GameManager's progress fraction, from 0 to 1, on
			// the loading screen.
			loadingScreen.drawProgress(gl, game.getProgress());
		}
	}

	public void setSoundOn(boolean enabled) {
		if (game != null)
			game.setSoundEnabled(enabled);
	}
	
	public void setFullscreen(boolean enabled) {
		if (game != null)
			game.setFullscreenEnabled(enabled);
	}

	public void touchMove(float x, float y) {
		if (initialized)
			game.onDrag(x, y);
	}

	public boolean isSoundOn() {
		return game != null ? game.isSoundEnabled() : false;
	}

	public void touchUp(float x, float y) {
		if (initialized)
			game.onRelease(x, y);
	}

	public void setKeepScreenOn(boolean enabled) {
		if (game != null)
			game.setKeepScreenOnEnabled(enabled);
	}

	public boolean isFullscreen() {
		// With no game yet, reports fullscreen and keep-screen-on as enabled but sound as
		// disabled.
		return game != null ? game.isFullscreenEnabled() : true;
	}

	public boolean isKeepScreenOn() {
		return game != null ? game.isKeepScreenOnEnabled() : true;
	}
	
	public void newGame() {
		game.newGame();
	}
	
	public void finishGame() {
		game.finishGame();
	}
	
	public int getScore() {
		return game.getScore();
	}
}
