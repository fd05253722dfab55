/*
 * Plays short sound effects through a SoundPool, using the caller's ids. init must run before load
 * or play, because it creates the pool and the id map. load maps a caller id to the pool's sample
 * id, and play looks that id up.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private Context context;
	private AudioManager audioManager;
	
	public SoundPlayer() {
	}

	public void init(Context c) {
		context = c;
		
		// Allows up to four sounds to play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void load(int id, int resourceId) {
		soundIds.put(id, soundPool.load(context, resourceId, 1));
	}
	
	public void play(int id) {
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Follows the device's music volume: 7 of a maximum of 15 gives about 0.47.
		float volume = (float) streamVolume / maxVolume;
		
		// Plays at priority 1, with no loop, at normal speed.
		soundPool.play(soundIds.get(id), volume, volume, 1, 0, 1f);
	}
}
