/*
 * Draws the table background texture as one quad covering the screen, cropped horizontally to the
 * screen's aspect ratio.
 */
package com.weldavel.pokershuffle;

import javax.microedition.khronos.opengles.GL10;

public class TableView {

	private TexturedQuad quad;
	private TextureManager.Texture background;

	TableView(TextureManager textures) {
		background = textures.getTexture("tex/table/bitmap.png");
	}

	public int countLoaded() {
		return background.loaded ? 1 : 0;
	}

	public void setLayout(int w, int h, float topOffset) {
		float f = (float) w / h;
		// Example: 480 by 800 gives f = 0.6 and f2 = 0.2, so u spans 0.2 to 0.8, the middle 60% of
		// the image.
		float f2 = (1f - f) / 2f;

		quad = new TexturedQuad(0, topOffset, w, h - topOffset, f2, 0, 1f - f2, 1f);
	}

	public void draw(GL10 gl) {
		background.bind();
		quad.draw(gl);
	}
}
