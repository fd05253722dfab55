/*
 * Shows the five-row high score table for game mode 2 and lets the player clear it after
 * confirming. The table is read from a fresh HighScores instance each time onResume or the clear
 * action calls refreshTable, so it shows scores added while the screen was hidden. No row is
 * highlighted here, unlike the results screen.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class HighScoresScreen extends Activity {

	/**
	 * Called from both onResume and the clear confirmation, so both paths redraw the table the
	 * same way.
	 */
	private void refreshTable() {
		fillTable();
	}
	
	private void fillTable() {
		// A new instance on each fill reads the stored scores as they are at that moment.
		HighScores scores = new HighScores(this);
		
		TextView n1 = (TextView)findViewById(R.id.tableRName1);
		TextView n2 = (TextView)findViewById(R.id.tableRName2);
		TextView n3 = (TextView)findViewById(R.id.tableRName3);
		TextView n4 = (TextView)findViewById(R.id.tableRName4);
		TextView n5 = (TextView)findViewById(R.id.tableRName5);
		// Table 2 is the slot the home screen sets; rows 0 to 4 map to the five name views from
		// top to bottom.
		n1.setText(scores.getName(2, 0));
		n2.setText(scores.getName(2, 1));
		n3.setText(scores.getName(2, 2));
		n4.setText(scores.getName(2, 3));
		n5.setText(scores.getName(2, 4));
		
		TextView s1 = (TextView)findViewById(R.id.tableRScore1);
		TextView s2 = (TextView)findViewById(R.id.tableRScore2);
		TextView s3 = (TextView)findViewById(R.id.tableRScore3);
		TextView s4 = (TextView)findViewById(R.id.tableRScore4);
		TextView s5 = (TextView)findViewById(R.id.tableRScore5);
		
		// Scores are ints, so each is turned into text before display.
		s1.setText(Integer.toString(scores.getScore(2, 0)));
		s2.setText(Integer.toString(scores.getScore(2, 1)));
		s3.setText(Integer.toString(scores.getScore(2, 2)));
		s4.setText(Integer.toString(scores.getScore(2, 3)));
		s5.setText(Integer.toString(scores.getScore(2, 4)));
		
		// Every position, name and score cell is set to white, leaving no row marked as the latest
		// score.
		int l = Color.WHITE;
		n1.setTextColor(l); n2.setTextColor(l); n3.setTextColor(l); n4.setTextColor(l); n5.setTextColor(l);
		s1.setTextColor(l); s2.setTextColor(l); s3.setTextColor(l); s4.setTextColor(l); s5.setTextColor(l);	
		
		TextView pos;
		pos = (TextView)findViewById(R.id.tableRpos1); pos.setTextColor(l);
		pos = (TextView)findViewById(R.id.tableRpos2); pos.setTextColor(l);
		pos = (TextView)findViewById(R.id.tableRpos3); pos.setTextColor(l);
		pos = (TextView)findViewById(R.id.tableRpos4); pos.setTextColor(l);
		pos = (TextView)findViewById(R.id.tableRpos5); pos.setTextColor(l);		
	}
	
	private OnClickListener clearListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HighScoresScreen.this);
			builder.setMessage("Are you sure you want to clear the high scores?")
			       .setCancelable(true)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
					       // The reset goes through its own HighScores instance; refreshTable then
					       // rereads the store, so the cleared values show at once.
					       HighScores scores = new HighScores(HighScoresScreen.this);
					       scores.reset();
					       refreshTable();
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
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.high_score_screen);
		final Button clear = (Button)findViewById(R.id.btnClear);
		clear.setOnClickListener(clearListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshTable();
	}
	
}
