/*
 * Keeps five score tables, one per mode, with five entries each ordered from best to worst. The
 * constructor fills in placeholder entries and then loads the private file "scores" over them. The
 * file holds version 1, the player name, and then each table's entries as score then name.
 * addScore and reset rewrite the whole file.
 */
package com.weldavel.pokershuffle;

import android.app.Activity;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HighScores {
	public class ScoreEntry {
		public String name = "";
		public int score = 0;
	}
	public class ScoreTable {
		public ScoreEntry[] entries;
		
		public ScoreTable() {
			entries = new ScoreEntry[5];
			entries[0] = new ScoreEntry();
			entries[1] = new ScoreEntry();
			entries[2] = new ScoreEntry();
			entries[3] = new ScoreEntry();
			entries[4] = new ScoreEntry();
		}
	}

	/**
	 * Indexed by mode 0 to 4, and within each table place 0 is the highest score.
	 */
	private ScoreTable[] tables;

	public String playerName = "Player";
	
	private Activity activity;
	
	HighScores(Activity activity) {
		this.activity = activity;
		tables = new ScoreTable[5];
		for (int i=0; i < 5; i++) {
			tables[i] = new ScoreTable();
			for (int j=0; j < 5; j++) {
				tables[i].entries[j].name = "---";
				tables[i].entries[j].score = 0;
			}
		}
		load();
	}
	
	/**
	 * A missing file keeps the placeholders, and any other version is ignored. An IOException part
	 * way through leaves the entries read so far in place.
	 */
	private void load() {
		try {
			FileInputStream fis = activity.openFileInput("scores");
			try (DataInputStream inStream = new DataInputStream(fis)) {
				int version = inStream.readInt();
				if (version == 1) {
					playerName = inStream.readUTF();

					for (ScoreTable t : tables) {
						for (ScoreEntry e : t.entries) {
							e.score = inStream.readInt();
							e.name = inStream.readUTF();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}
	
	public int getScore(int mode, int place) {
		return tables[mode].entries[place].score;
	}
	
	/**
	 * The new score takes the first place whose score it meets or beats, so it goes above an equal
	 * score, and each lower entry moves down one with the last one dropped. For example, with
	 * [50,40,30,20,10] and 35, place 2 gets 35, 30 moves to 3, 20 to 4, and 10 is lost. The method
	 * returns -1, saving nothing, when the score is below all five.
	 */
	public int addScore(int mode, int score, String name) {
		int place = -1;
		boolean added = false;
		int moveScore = 0;
		String moveName = "";
		
		for (int i=0; i < tables[mode].entries.length; i++) {
			if (!added) {
				if (score >= tables[mode].entries[i].score) {
					moveName = tables[mode].entries[i].name;
					moveScore = tables[mode].entries[i].score;
					place = i;
					added = true;
					tables[mode].entries[i].name = name;
					tables[mode].entries[i].score = score;
				}
			} else {
				// shift the remaining entries down by one place
				String prevMoveName = tables[mode].entries[i].name;
				int prevMoveScore = tables[mode].entries[i].score;
				tables[mode].entries[i].name = moveName;
				tables[mode].entries[i].score = moveScore;
				moveName = prevMoveName;
				moveScore = prevMoveScore;
			}
		}
		if (added) {
			playerName = name;
			save(activity);
		}
		return place;
	}
	
	public void reset() {
		for (int i=0; i < 5; i++) {
			for (int j=0; j < 5; j++) {
				tables[i].entries[j].name = "---";
				tables[i].entries[j].score = 0;
			}
		}
		save(activity);
	}
 	
	/**
	 * Writes the same layout that load reads. Errors are only printed.
	 */
	public void save(Activity activity) {
		try {
			FileOutputStream fos = activity.openFileOutput("scores", Context.MODE_PRIVATE);
			try (DataOutputStream outStream = new DataOutputStream(fos)) {
				outStream.writeInt(1);
				outStream.writeUTF(playerName);
				for (ScoreTable t : tables) {
					for (ScoreEntry e : t.entries) {
						outStream.writeInt(e.score);
						outStream.writeUTF(e.name);
					}
				}
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getName(int mode, int place) {
		return tables[mode].entries[place].name;
	}
	
	/**
	 * The check is strictly greater than fifth place, so a score equal to fifth place returns
	 * false here even though addScore would insert it.
	 */
	public boolean isHighScore(int mode, int score) {
		return score > tables[mode].entries[4].score;
	}
}
