package com.weldavel.pokershuffle;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The three toggles default to true and stay true when no settings file exists yet.
 */
public class Settings {
	private Context context;
	private boolean soundEnabled = true;
	private boolean vibrationEnabled = true;
	private boolean musicEnabled = true;
	
	Settings(Context context) {
		this.context = context;
		load();
	}
	
	/**
	 * The layout is int version 1, then sound, music and vibration. load must read them in the
	 * same order, which is not the order the fields are declared.
	 */
	private void save() {
		try {
			FileOutputStream fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
			try (DataOutputStream outStream = new DataOutputStream(fos)) {
				outStream.writeInt(1);
				outStream.writeBoolean(soundEnabled);
				outStream.writeBoolean(musicEnabled);
				outStream.writeBoolean(vibrationEnabled);
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}
	
	/**
	 * Every setter rewrites the file straight away.
	 */
	public void setSoundEnabled(boolean value) {
		soundEnabled = value;
		save();
	}
	
	public boolean getSoundEnabled() {
		return soundEnabled;
	}
	
	public void setMusicEnabled(boolean value) {
		musicEnabled = value;
		save();
	}
	
	public boolean getMusicEnabled() {
		return musicEnabled;
	}
	
	public void setVibrationEnabled(boolean value) {
		vibrationEnabled = value;
		save();
	}
	
	public boolean getVibrationEnabled() {
		return vibrationEnabled;
	}
	
	public void load() {
		try {
			// A short or broken file keeps whatever values were read before the failure.
			FileInputStream fis = context.openFileInput("settings");
			try (DataInputStream inStream = new DataInputStream(fis)) {
				// format version
				inStream.readInt();
				soundEnabled = inStream.readBoolean();
				musicEnabled = inStream.readBoolean();
				vibrationEnabled = inStream.readBoolean();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}
	
}
