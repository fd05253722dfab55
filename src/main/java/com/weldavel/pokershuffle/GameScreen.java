/*
 * Hosts the running game: builds a GameLoop engine and a GLSurfaceView renderer, passes touches to
 * the engine, and reacts to messages posted through four handlers. The update handler reapplies
 * window flags and enables the options menu, the flags handler only reapplies window flags after a
 * settings change, the confirm handler asks before ending the game, and the score handler records
 * the final score and then either asks for a name or goes straight to results. onCreate and
 * onResume both check the shared playing and active flags, so the screen closes when it was not
 * launched from the home screen.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameScreen extends Activity {

	/* Local copy of the game engine. */
	private GameLoop engine;
	
	/* The top-level OpenGL view for rendering the game. */
	private GLSurfaceView glView;
	
	/**
	 * Created in onCreate only when the game is ready, so it stays null otherwise.
	 */
	SettingsDialog settingsDialog;
	
	/**
	 * Read by onPrepareOptionsMenu; false until the update handler receives message 0, and reset
	 * to false on every resume.
	 */
	private boolean menuEnabled;
	
	/* A dialog used for entering the player's name. */
	private Dialog nameDialog;

	/**
	 * Set in onCreate when the app state is missing; engine and glView then stay null, and
	 * onResume finishes before touching them.
	 */
	private boolean notReady;
	
	/* Processes touchscreen events. */
	private OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Down, up and move are consumed; any other action, such as cancel, returns false and
			// never reaches the engine.
			boolean handled = false;
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN ||
				action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_MOVE) {
				handled = true;
				float x = ev.getX();
				float y = ev.getY();
				if (action == MotionEvent.ACTION_DOWN)
					engine.touchDown(x, y);
				else if (action == MotionEvent.ACTION_UP)
					engine.touchUp(x, y);
				else
					engine.touchMove(x, y);
			}
			return handled;
		}
	};

	/* Sent by the engine to refresh the window flags and enable the menu. */
	private Handler updateHandler = new Handler() {
		  @Override
		  public void handleMessage(Message message) {
			  // Only message code 0 is acted on; other codes are ignored here and in the other
			  // handlers.
			  if (message.what == 0) {
				  updateWindowFlags();
				  setMenuVisible(true);
			  }
		  }
	};
	
	/* Used to update the window flags when fullscreen or keep screen on change. */
	private Handler flagsHandler = new Handler() {
		public void handleMessage(Message message) {			  
			  if (message.what == 0) {
				  updateWindowFlags();
			  }
		}
	};
	
	private Handler confirmHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				// Built from GameScreen.this because a dialog needs an activity context, not the
				// application.
				AlertDialog.Builder builder = new AlertDialog.Builder(GameScreen.this);
				builder.setMessage("Are you sure you want to finish this game and sumbit your score?")
				       .setCancelable(true)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // The engine is told to finish only on Yes; either button then
				        	   // closes the dialog.
				        	   engine.finishGame();
				               dialog.cancel();
				           }
				    })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				    });
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};
	
	private Handler scoreHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				GameApplication app = (GameApplication)getApplication();
				// Kept on the application so saveScore and ResultsScreen can read it after this
				// activity moves on.
				app.score = engine.getScore();
				
				HighScores scores = new HighScores(GameScreen.this);
				boolean highScore = scores.isHighScore(app.saveSlot, app.score);
				if (!highScore) {
					/* This wasn't a new high score, just close the game. */
					app.rank = -1;
					openResults();
				} else {
					/* This was a high score; ask the user for their name. */
					if (nameDialog == null) {
						// Created once and reused, keeping its listeners for later high scores in
						// the same activity.
						createNameDialog();
					}
					EditText et = (EditText)nameDialog.findViewById(R.id.plyName);
					et.setText(scores.playerName);
					// Selects the whole remembered name so typing replaces it; for a name of
					// length 6 the selection spans 0 to 6.
					et.setSelection(0, scores.playerName.length());
					nameDialog.show();
				}
			}
		}
	};
	
	/* Updates the window flags for fullscreen and keep screen on. */
	private void updateWindowFlags() {
		// Each flag pair is set one way and cleared the other, so FULLSCREEN and
		// FORCE_NOT_FULLSCREEN are never both on after this runs.
		boolean fullscreen = engine.isFullscreen();
		boolean keepScreenOn = engine.isKeepScreenOn();
		Window w = getWindow();
		if (fullscreen) {
			w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (keepScreenOn) {
			w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/* Adds the menu items which are only visible when the game is paused. */
	public void addMenuItems(Menu menu) {
		// The ids 0 to 4 given here are the cases onOptionsItemSelected handles.
		MenuItem itemBuy = menu.add(0, 0, 0, "Buy Full Version");
		itemBuy.setAlphabeticShortcut('b');
		itemBuy.setIcon(R.drawable.upgrade_icon);
	
		MenuItem itemViewHandScore = menu.add(0, 1, 0, "Hand Score Info");
		itemViewHandScore.setAlphabeticShortcut('h');
		itemViewHandScore.setIcon(R.drawable.info_blue);
		
		MenuItem itemSettings = menu.add(0, 2, 0, "Appearance and Sound");
		itemSettings.setAlphabeticShortcut('a');
		itemSettings.setIcon(R.drawable.settings);
		
		MenuItem itemMoreGames = menu.add(0, 3, 0, "More Games");
		itemMoreGames.setAlphabeticShortcut('m');
		itemMoreGames.setIcon(R.drawable.more_games_icon);
		
		MenuItem itemOtherGame = menu.add(0, 4, 0, "Try Video Poker");
		itemOtherGame.setAlphabeticShortcut('v');
		itemOtherGame.setIcon(R.drawable.video_poker_icon);
	}
	
	public void setMenuVisible(boolean visible) {
		this.menuEnabled = visible;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuEnabled = false;
		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Android requires this before setContentView, so the order of these two calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game);
        AdView adView = (AdView)findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

		/* Without a game set up by the home screen, this screen closes on resume. */
		GameApplication app = (GameApplication)getApplication();
		if (app == null ||
			app.storeManager == null ||
			!app.playing ||
			!app.active) {
			notReady = true;
		} else {
			notReady = false;
			// The engine gets updateHandler and the renderer gets the confirm and score handlers;
			// the handlers were created on the UI thread, so their handleMessage runs there and
			// may show dialogs.
			engine = new GameLoop(updateHandler);
			glView = (GLSurfaceView) findViewById(R.id.glview);
			glView.setRenderer(new GameRenderer(engine, getApplicationContext(), confirmHandler, scoreHandler));
			glView.setOnTouchListener(touchListener);
			settingsDialog = new SettingsDialog(engine, this, flagsHandler);
		}
	}

	private void createNameDialog() {
		nameDialog = new Dialog(this);
		nameDialog.setContentView(R.layout.profile_name);
		nameDialog.setTitle("New High Score");
		// Not cancelable, so the dialog closes only through the submit button or the editor
		// action.
		nameDialog.setCancelable(false);		
		
		Button submit = (Button)nameDialog.findViewById(R.id.createProfileBtn);
		submit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				saveScore();
			}
		});
		
		OnEditorActionListener handler = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView et, int key, KeyEvent event) {
				boolean handled = false;
				// IME_NULL is the action code reported for the Enter key, so Enter submits like
				// the button.
				if (key == EditorInfo.IME_NULL) {
					saveScore();
					handled = true;
				}
				return handled;
			}	
		};
		
		EditText et = (EditText)nameDialog.findViewById(R.id.plyName);
		et.setOnEditorActionListener(handler);
	}
	
	private void saveScore() {
		EditText et = (EditText)nameDialog.findViewById(R.id.plyName);
		String playerName = et.getText().toString();
		GameApplication app = (GameApplication)getApplication();
		HighScores scores = new HighScores(this);
		// addScore returns the rank that ResultsScreen highlights.
		app.rank = scores.addScore(app.saveSlot, app.score, playerName);
		nameDialog.dismiss();
		openResults();
	}

	
	private void openResults() {
		GameApplication app = (GameApplication)getApplication();
		// With playing cleared, this activity finishes when it next resumes, unless the results
		// screen's play again button sets it back first; deleting the save keeps a finished game
		// from being offered for resume.
		app.playing = false;		
		app.deleteSavedGame();
		
		/* Open results screen. */
    	Intent i = new Intent();
		i.setClass(getApplicationContext(), ResultsScreen.class);
		startActivity(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case 0:
			/* Buy the app. */
			StoreLinks.openMarketPage(this, "pokersolitaire");
			handled = true;
			break;
		case 1:
			/* Open screen with hand scoring info. */
			Intent i = new Intent();
			i.setClass(getApplicationContext(), HandInfoScreen.class);
			startActivity(i);
			handled = true;
			break;
		case 2:
			// Reachable only after the engine's message enabled the menu, which happens only when
			// onCreate built settingsDialog.
			settingsDialog.show();
			handled = true;
			break;
		case 3:
			StoreLinks.openMoreGames(this);
			handled = true;
			break;
		case 4:
			StoreLinks.openMarketPage(this, "jumbovideopokerfree");
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null checks cover the not-ready case, where neither engine nor glView was created.
		if (engine != null) engine.pause();
		if (glView != null) glView.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared and rebuilt each time the menu opens, so it shows no items while menuEnabled is
		// false.
		menu.clear();
		if (menuEnabled) addMenuItems(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameApplication app = (GameApplication) getApplication();
		if (!app.playing ||
			this.notReady ||
			!app.active) {
			// Finishing first avoids calling onResume on a glView that was never set up.
			finish();
		} else {
			glView.onResume();
			updateWindowFlags();
			// The menu stays hidden after every resume until the engine posts message 0 to
			// updateHandler again.
			setMenuVisible(false);
		}
	}
	
    
}
