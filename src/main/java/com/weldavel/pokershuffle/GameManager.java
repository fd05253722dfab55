/*
 * Owns the table background and the game board, and translates screen events and lifecycle calls
 * into board calls. The constructor builds settings, a sound player, the table and the board, then
 * restores any saved game. Touch y values are flipped from top-origin to bottom-origin before they
 * reach the board. Loading counts as done when every board texture plus the table texture is
 * loaded. Saves store a leading int of 1 followed by the board's own data, and loading reads and
 * skips that int.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class GameManager {
	
	private TableView table;
	private final GameBoard board;
	private Settings options;
	private int width, height;
	private Context context;

	public GameManager(Context context, TextureManager textures, Handler messageHandler, Handler finishHandler) {
		this.context = context;
		// Needs the application context to be a GameApplication, which supplies the board's save
		// slot.
		GameApplication application = ((GameApplication) context.getApplicationContext());
		
		options = new Settings(context);
		SoundPlayer soundPlayer = new SoundPlayer();
		soundPlayer.init(context);
		table = new TableView(textures);
		
		board = new GameBoard(
			textures,
			soundPlayer,
			options,
			messageHandler,
			finishHandler,
			application.saveSlot);
		
		// Runs last, once the board exists, so saved data can be applied to it.
		loadGame();
	}
	
	private void updateLayout() {
		// A top offset of 0 makes the table fill the full height.
		table.setLayout(width, height, 0);
		board.layout(width, height);
	}
	
	/**
	 * One for each of the board's TEXTURE_COUNT textures, plus one for the table background.
	 */
	private int getTextureTotal() {
		return GameBoard.TEXTURE_COUNT + 1;
	}

	public void onPress(float x, float y) {
		// Example: with height 800, a touch at y 100 reaches the board as y 700.
		float newY = height - y;
		board.onTouchDown(x, newY);
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
		updateLayout();
	}

	public void advance(long l) {
		board.update(l);
	}

	public void draw(GL10 gl) {
		if (!isLoaded())
			return;

		// Draws the table with blending off, then turns blending on before the board is drawn over
		// it.
		gl.glDisable(GL10.GL_BLEND);
		GlStates.useTextureArray(gl);
		table.draw(gl);
		gl.glEnable(GL10.GL_BLEND);

		board.draw(gl);
	}

	public void setSoundEnabled(boolean enabled) {
		options.setSoundEnabled(enabled);
	}
	
	public void setFullscreenEnabled(boolean enabled) {
		options.setFullscreenEnabled(enabled);
	}

	public void setKeepScreenOnEnabled(boolean enabled) {
		options.setKeepScreenOnEnabled(enabled);
	}
	
	/**
	 * Loading is done when the board's texture count plus 1 for a loaded table equals
	 * getTextureTotal().
	 */
	public boolean isLoaded() {
		int progress = board.getTextureCount();
		
		progress += table.countLoaded();
		
		// Loading is done only when the two counts add up exactly to the total.
		return progress == getTextureTotal();
	}
	
	public float getProgress() {
		float total = getTextureTotal();
		
		if (isLoaded())
			return 1;
		
		float progress = 0;
		
		progress += table.countLoaded();
		progress += board.getTextureCount();
		
		// Example: with 3 of 10 textures loaded, this returns 0.3.
		return progress / total;
	}

	public void onDrag(float x, float y) {
		float newY = height - y;
		board.onTouchMove(x, newY);
	}

	public void release() {
	}

	public void onRelease(float x, float y) {
		float newY = height - y;
		board.onTouchUp(x, newY);
	}

	public boolean isSoundEnabled() {
		return options.getSoundEnabled();
	}

	public boolean isFullscreenEnabled() {
		return options.getFullscreenEnabled();
	}

	public boolean isKeepScreenOnEnabled() {
		return options.getKeepScreenOnEnabled();
	}
	
	public void loadGame() {
		String fileName = ((GameApplication) context.getApplicationContext()).saveFileName();
		
		try {
			// A missing save file is not an error: the exception is swallowed and the board keeps
			// its freshly built state.
			FileInputStream inputStream = context.openFileInput(fileName);
			
			try (DataInputStream data = new DataInputStream(inputStream)) {
				// The leading int is the format value written by saveGame, and it is discarded
				// here.
				data.readInt();
				board.load(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {}
	}
	
	public void newGame() {
		board.reset();
	}
	
	public void finishGame() {
		board.startFinish();
	}
	
	public int getScore() {
		return board.getScore();
	}
	
	public void saveGame() {
		GameApplication application = (GameApplication) context.getApplicationContext();
		
		// Does nothing when the application has saving turned off.
		if (application.saveEnabled == false)
			return;
		
		String fileName = application.saveFileName();
		
		try {
			// MODE_PRIVATE replaces any previous save with the same name.
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			
			try (DataOutputStream data = new DataOutputStream(outputStream)) {
				// Writes the format value that loadGame skips.
				data.writeInt(1);
				board.save(data);
				data.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {}
	}
}
