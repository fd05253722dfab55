/*
 * Scales an object to the largest size that fits inside the screen while keeping its aspect ratio.
 */
package com.weldavel.pokershuffle;

public class ScreenFit {
	public static class Size {
		public float width;
		public float height;
		Size(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}
	
	public static Size fitToScreen(float glObjectWidth, float glObjectHeight, float screenWidth, float screenHeight) {
		float scale;
		float screenRatio = screenWidth / screenHeight;
		float objectRatio = glObjectWidth / glObjectHeight;
		// For example, 47x64 fitted into 480x800: screen ratio 0.6 < 0.734, so the scale is 480/47
		// and the result is 480 by about 653.6.
		if (screenRatio < objectRatio) {
			scale = screenWidth / glObjectWidth;
		} else {
			scale = screenHeight / glObjectHeight;
		}
		return new Size(glObjectWidth * scale, glObjectHeight * scale);
	}
}
