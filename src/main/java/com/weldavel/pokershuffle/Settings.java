/*
 * Holds three on/off preferences that default to true and persist them in the private file
 * "settings". The constructor loads the file over the defaults, and each setter rewrites the whole
 * file at once.
 */
package com.weldavel.pokershuffle;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Settings {
	private Context context;
	private boolean soundEnabled = true;
	private boolean keepScreenOnEnabled = true;
	private boolean fullscreenEnabled = true;
	
	/**
	 * When the file does not exist, load leaves all three values true.
	 */
	Settings(Context context) {
		this.context = context;
		load();
	}
	
	/**
	 * The layout is int version 1, then sound, fullscreen and keep-screen-on. load must read them
	 * in the same order, which is not the order the fields are declared.
	 */
	private void save() {
		try {
			// MODE_PRIVATE replaces the file's earlier contents on each save.
			FileOutputStream fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
			try (DataOutputStream outStream = new DataOutputStream(fos)) {
				outStream.writeInt(1);
				outStream.writeBoolean(soundEnabled);
				outStream.writeBoolean(fullscreenEnabled);
				outStream.writeBoolean(keepScreenOnEnabled);
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}
	
	/**
	 * Each setter saves right away, so every change rewrites the file.
	 */
	public void setSoundEnabled(boolean value) {
		soundEnabled = value;
		save();
	}
	
	public boolean getSoundEnabled() {
		return soundEnabled;
	}
	
	public void setFullscreenEnabled(boolean value) {
		fullscreenEnabled = value;
		save();
	}
	
	public boolean getFullscreenEnabled() {
		return fullscreenEnabled;
	}
	
	public void setKeepScreenOnEnabled(boolean value) {
		keepScreenOnEnabled = value;
		save();
	}
	
	public boolean getKeepScreenOnEnabled() {
		return keepScreenOnEnabled;
	}
	
	/**
	 * The version int is read but not checked. If the file ends early, the IOException leaves the
	 * values read so far updated and the rest unchanged.
	 */
	public void load() {
		try {
			FileInputStream fis = context.openFileInput("settings");
			try (DataInputStream inStream = new DataInputStream(fis)) {
				// format version
				inStream.readInt();
				soundEnabled = inStream.readBoolean();
				fullscreenEnabled = inStream.readBoolean();
				keepScreenOnEnabled = inStream.readBoolean();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		}
	}
	
}
