/*
 * Draws playing cards from fourteen card textures plus four quads, one per suit, each cut from a
 * different region of the bound texture. Texture 0 is used for the back and textures 1 to 13 for
 * the ranks. layout must run before any draw, because it creates the quads at a size fitted to a
 * 47:64 card. countLoaded reports how many of the fourteen textures are loaded.
 */
package com.weldavel.pokershuffle;

import javax.microedition.khronos.opengles.GL10;

public class CardRenderer {
	public float width;
	public float height;
	
	private TextureManager.Texture[] textures;
	
	private TexturedQuad quads[];
	
	private void drawQuad(GL10 gl, int suit) {
		quads[suit].draw(gl);
	}
	
	public static int cardCount = 14;
	
	CardRenderer(TextureManager textureManager) {
		textures = new TextureManager.Texture[cardCount];
		for (int i=0; i < cardCount; i++) {
			textures[i] = textureManager.getTexture("tex/cards/" + Integer.toString(i) + ".png");
		}
		quads = new TexturedQuad[4];
	}
	
	public int countLoaded() {
		int loadedCount = 0;
		for (int k=0; k < cardCount; k++) {
			if (textures[k].loaded) {
				loadedCount++;
			}
		}
		return loadedCount;
	}
	
	public void layout(float fitWidth, float fitHeight) {
		// The card keeps a 47:64 aspect ratio and is scaled to the largest size that fits inside
		// fitWidth by fitHeight.
		ScreenFit.Size s = ScreenFit.fitToScreen(47, 64, fitWidth, fitHeight);
		width = s.width;
		height = s.height;
		quads[0] = new TexturedQuad(width, height, 0.0f, 0.0f, 0.3671875f, 0.5f);
		quads[1] = new TexturedQuad(width, height, 0.6328125f, 0.0f, 1.0f, 0.5f);
		quads[2] = new TexturedQuad(width, height, 0.6328125f, 0.5f, 1.0f, 1.0f);
		quads[3] = new TexturedQuad(width, height, 0.0f, 0.5f, 0.3671875f, 1.0f);
	}
	
	public void drawBack(GL10 gl) {
		textures[0].bind();
		drawQuad(gl, 0);
	}
	
	public void drawCard(GL10 gl, int index){
		// the suit selects the quad, the rank selects the texture
		int suit = (index - 1) / 13;
		// Card values run from 1 to 52. For example, 27 gives suit (26)/13 = 2 and rank 26 % 13 +
		// 1 = 1, and 52 gives suit 3 and rank 13.
		index = (index - 1) % 13 + 1;
		textures[index].bind();
		drawQuad(gl, suit);
	}

}
