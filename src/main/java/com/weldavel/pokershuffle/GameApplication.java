package com.weldavel.pokershuffle;

import java.io.File;

import android.app.Application;

public class GameApplication extends Application {

	/* True when there is an active user interface visible. */
	public boolean active;
	
	/**
	 * score is the last finished game's score. rank is its row in the table, or -1 when it made no
	 * table.
	 */
	public int score, rank;
	
	/* True when the user is currently in game. */
	public boolean playing;
	
	public ApplicationHolder storeManager;
	
	/* The game mode in use; also selects the save file and the score table. */
	public int saveSlot;
	
	/* True when the game in progress is written to the save file on pause. */
	public boolean saveEnabled = true;
	
	public String saveFileName() {
		// The file name depends only on saveSlot, so each mode has a single save. For example,
		// slot 2 gives "save_game_mode_2".
		return "save_game_mode_" + Integer.toString(saveSlot);
	}
	
	public boolean hasSavedGame() {
		File f = getFileStreamPath(saveFileName());
		return f.exists();
	}
	
	public void deleteSavedGame() {
		deleteFile(saveFileName());		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();	
		this.active = false;
		storeManager = new ApplicationHolder(this);
	}
}
