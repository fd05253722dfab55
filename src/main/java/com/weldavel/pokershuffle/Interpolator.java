package com.weldavel.pokershuffle;

/**
 * Distances and straight-line positions for the board's card animations.
 */
public class Interpolator {
	
	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	/**
	 * t 0 gives from and t 1 gives to; for example t 0.25 from 0 to 100 gives 25.
	 */
	public static float lerp(float t, float from, float to) {
		return from + (to - from) * t;
	}
}
