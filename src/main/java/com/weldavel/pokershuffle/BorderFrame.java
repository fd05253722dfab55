/*
 * Builds a rectangular frame out of eight textured pieces and draws them each frame: four 16-unit
 * corner squares and four edges that stretch between them. The constructor always anchors the
 * frame at the origin, so callers position it with the current transform before draw.
 */
package com.weldavel.pokershuffle;

import javax.microedition.khronos.opengles.GL10;

public class BorderFrame {
	private TexturedQuad cornerTopLeft;
	private TexturedQuad cornerTopRight;
	private TexturedQuad cornerBottomLeft;
	private TexturedQuad cornerBottomRight;
	private TexturedQuad edgeLeft;
	private TexturedQuad edgeRight;
	private TexturedQuad edgeTop;
	private TexturedQuad edgeBottom;

	BorderFrame(float width, float height) {
		buildQuads(0, 0, width, height);
	}
	
	/**
	 * Each corner takes a 0.25-wide corner region of the texture, and each edge stretches the
	 * middle half of one side. For example, with w 100 and h 60 the top edge starts at x 16, is 68
	 * wide, and sits at y 44. w and h must be at least 32 (twice bw) for the edges to have
	 * non-negative size.
	 */
	private void buildQuads(float x, float y, float w, float h) {
		float bw = 16;
		float tw = 0.25f;
		cornerBottomLeft = new TexturedQuad(x, y, bw, bw, 0, 0, tw, tw);
		cornerTopLeft = new TexturedQuad(x, y + h - bw, bw, bw, 0, 1 - tw, tw, 1);
		cornerBottomRight = new TexturedQuad(x + w - bw, y, bw, bw, 1 - tw, 0, 1, tw);
		cornerTopRight = new TexturedQuad(x + w - bw, y + h - bw, bw, bw, 1 - tw, 1 - tw, 1, 1);
		edgeLeft = new TexturedQuad(x, y + bw, bw, h - bw * 2, 0, tw, tw, 1 - tw);
		edgeRight = new TexturedQuad(x + w - bw, y + bw, bw, h - bw * 2, 1 - tw, tw, 1, 1 - tw);
		edgeBottom = new TexturedQuad(x + bw, y, w - bw * 2, bw, tw, 0, 1 - tw, tw);
		edgeTop = new TexturedQuad(x + bw, y + h - bw, w - bw * 2, bw, tw, 1 - tw, 1 - tw, 1);
	}
	
	public void draw(GL10 gl) {
		cornerTopLeft.draw(gl);
		cornerTopRight.draw(gl);
		cornerBottomLeft.draw(gl);
		cornerBottomRight.draw(gl);
		edgeLeft.draw(gl);
		edgeRight.draw(gl);
		edgeBottom.draw(gl);
		edgeTop.draw(gl);
	}	
}
