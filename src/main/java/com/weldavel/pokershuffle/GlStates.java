/*
 * Two static helpers switch the fixed pipeline between per-vertex colored drawing and textured
 * drawing, each turning off the other's client array.
 */
package com.weldavel.pokershuffle;

import javax.microedition.khronos.opengles.GL10;

public class GlStates {
	
	public static void useColorArray(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public static void useTextureArray(GL10 gl) {
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
}
