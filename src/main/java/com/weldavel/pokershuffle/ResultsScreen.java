/*
 * Shows the finished game's score and the score table for the current slot, highlighting in cyan
 * the row whose index equals the rank on the application. It reads score, rank and saveSlot that
 * GameScreen left on GameApplication, so it must be opened after those are set. Both buttons
 * finish this screen, returning to the game screen that opened it, and steer what that screen does
 * by changing the shared flags.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ResultsScreen extends Activity {

	/**
	 * True when onCreate found no active app state; onResume then finishes at once without filling
	 * the table.
	 */
	private boolean notLoaded;
	
	private void showResults() {
		GameApplication app = (GameApplication)getApplication();
	
		TextView txt = (TextView)findViewById(R.id.totMovesLbl);
		// A score of 350, for example, reads "You scored 350 points."
		txt.setText("You scored " + Integer.toString(app.score) + " points.");
		
		HighScores scores = new HighScores(this);
		
		int saveSlot = app.saveSlot;
		// -1 when the score did not make the table, so no row matches and every row stays white.
		int rank = app.rank;
		
		TextView n1 = (TextView)findViewById(R.id.tableRName1);
		TextView n2 = (TextView)findViewById(R.id.tableRName2);
		TextView n3 = (TextView)findViewById(R.id.tableRName3);
		TextView n4 = (TextView)findViewById(R.id.tableRName4);
		TextView n5 = (TextView)findViewById(R.id.tableRName5);
		n1.setText(scores.getName(saveSlot, 0));
		n2.setText(scores.getName(saveSlot, 1));
		n3.setText(scores.getName(saveSlot, 2));
		n4.setText(scores.getName(saveSlot, 3));
		n5.setText(scores.getName(saveSlot, 4));
		
		TextView s1 = (TextView)findViewById(R.id.tableRScore1);
		TextView s2 = (TextView)findViewById(R.id.tableRScore2);
		TextView s3 = (TextView)findViewById(R.id.tableRScore3);
		TextView s4 = (TextView)findViewById(R.id.tableRScore4);
		TextView s5 = (TextView)findViewById(R.id.tableRScore5);
		s1.setText(Integer.toString(scores.getScore(saveSlot, 0)));
		s2.setText(Integer.toString(scores.getScore(saveSlot, 1)));
		s3.setText(Integer.toString(scores.getScore(saveSlot, 2)));
		s4.setText(Integer.toString(scores.getScore(saveSlot, 3)));
		s5.setText(Integer.toString(scores.getScore(saveSlot, 4)));
		
		int l;

		// The position, name and score cells of a row get the same test, so a rank of 2 turns the
		// whole third row cyan.
		l = (rank == 0?Color.CYAN:Color.WHITE); n1.setTextColor(l);
		l = (rank == 1?Color.CYAN:Color.WHITE); n2.setTextColor(l);
		l = (rank == 2?Color.CYAN:Color.WHITE); n3.setTextColor(l);
		l = (rank == 3?Color.CYAN:Color.WHITE); n4.setTextColor(l);
		l = (rank == 4?Color.CYAN:Color.WHITE); n5.setTextColor(l);
		
		l = (rank == 0?Color.CYAN:Color.WHITE); s1.setTextColor(l);
		l = (rank == 1?Color.CYAN:Color.WHITE); s2.setTextColor(l);
		l = (rank == 2?Color.CYAN:Color.WHITE); s3.setTextColor(l);
		l = (rank == 3?Color.CYAN:Color.WHITE); s4.setTextColor(l);
		l = (rank == 4?Color.CYAN:Color.WHITE); s5.setTextColor(l);
		
		TextView pos;
		l = (rank == 0?Color.CYAN:Color.WHITE); pos = (TextView)findViewById(R.id.tableRpos1); pos.setTextColor(l);
		l = (rank == 1?Color.CYAN:Color.WHITE); pos = (TextView)findViewById(R.id.tableRpos2); pos.setTextColor(l);
		l = (rank == 2?Color.CYAN:Color.WHITE); pos = (TextView)findViewById(R.id.tableRpos3); pos.setTextColor(l);
		l = (rank == 3?Color.CYAN:Color.WHITE); pos = (TextView)findViewById(R.id.tableRpos4); pos.setTextColor(l);
		l = (rank == 4?Color.CYAN:Color.WHITE); pos = (TextView)findViewById(R.id.tableRpos5); pos.setTextColor(l);
		
	}
	
	/**
	 * Listener for the main menu button.
	 */
	private OnClickListener mainMenuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((GameApplication) getApplication()).active = false;
			finish();
		}
	};
	
	/**
	 * Listener for the play again button.
	 */
	private OnClickListener playAgainListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final GameApplication app = (GameApplication) getApplication();
			// Removes any save for the slot, then sets playing so the game screen below does not
			// finish itself when it resumes.
			app.deleteSavedGame();
			app.playing = true;
			finish();
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		GameApplication app = (GameApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);

		/* Without an active app state, this screen closes on resume. */
		if (app.storeManager == null ||
			!app.active) {
			notLoaded = true;
		} else {
			notLoaded = false;
			
			Button btn;
			btn = (Button) findViewById(R.id.plyAgainBtn);
			btn.setOnClickListener(playAgainListener);
			btn = (Button) findViewById(R.id.mainMenuBtn);
			btn.setOnClickListener(mainMenuListener);
			btn = (Button) findViewById(R.id.upgradeBtn);
			btn.setOnClickListener(StoreLinks.getMarketLinkListener(this, "pokersolitaire"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (notLoaded) {
			finish();
		} else {
			// Filled on every resume, so the table matches the score and rank as they stand when
			// the screen comes back.
			showResults();
		}
	}
	
}
