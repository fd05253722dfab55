/*
 * Home screen that starts a new game, resumes a saved one, opens the high score table or a store
 * link, all through flags on the shared GameApplication. onCreate fixes the game mode to slot 2
 * and marks the app active; GameScreen and ResultsScreen check the same playing and active flags
 * and close themselves when these are not set. The resume button is shown only while a save file
 * for the current slot exists.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class GameHomeScreen extends Activity {

	/**
	 * Set in onCreate when the application holder is missing, so onResume closes this screen
	 * instead of showing buttons that have no listeners.
	 */
	private boolean shouldFinish;
	
	private void updateResumeButton() {
		GameApplication app = (GameApplication) getApplication();
		Button btn = (Button) findViewById(R.id.resumeGameBtn);
		btn.setVisibility(app.hasSavedGame()?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameApplication app = (GameApplication)getApplication();
		app.active = true;
		// Slot 2 selects both the save file name and the score table; the high score screen reads
		// table 2 as well.
		app.saveSlot = 2;
		setContentView(R.layout.game_home);
		
		if (app.storeManager == null) {
			shouldFinish = true;
		} else {
			shouldFinish = false;
			Button btn;
			
			btn = (Button) findViewById(R.id.gotoGameBtn);
			btn.setOnClickListener(newGameListener);
			
			btn = (Button) findViewById(R.id.resumeGameBtn);
			btn.setOnClickListener(resumeGameListener);
			
			btn = (Button) findViewById(R.id.upgradeBtn);
			btn.setOnClickListener(StoreLinks.getMarketLinkListener(this, "pokersolitaire"));
			
			btn = (Button) findViewById(R.id.viewScoresBtn);
			btn.setOnClickListener(viewScoresListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GameApplication) getApplication()).active = true;
		if (shouldFinish) {
			finish();
		} else {
			// Rechecked on every return, since a finished game deletes the save file before the
			// results screen opens.
			updateResumeButton();
		}
	}
	
	
	/**
	 * Unlike the new game listener, this leaves the save file in place; both set playing first
	 * because GameScreen finishes on resume when it is false.
	 */
	private OnClickListener resumeGameListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final GameApplication app = (GameApplication) getApplication();
			Intent i = new Intent();
			i.setClass(getApplicationContext(), GameScreen.class);
			app.playing = true;
			startActivity(i);
		}
	};
	
	private OnClickListener newGameListener = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			final GameApplication app = (GameApplication) getApplication();
			app.deleteSavedGame();
			Intent i = new Intent();
			i.setClass(getApplicationContext(), GameScreen.class);
			app.playing = true;
			startActivity(i);
		 }
	};
	
	private OnClickListener viewScoresListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), HighScoresScreen.class);
			startActivity(i);
		}
	};
	
}
