package com.weldavel.pokershuffle;

import javax.microedition.khronos.opengles.GL10;

public class BorderFrame {
	private QuadMesh2 cornerTopLeft;
	private QuadMesh2 cornerTopRight;
	private QuadMesh2 cornerBottomLeft;
	private QuadMesh2 cornerBottomRight;
	private QuadMesh2 edgeLeft;
	private QuadMesh2 edgeRight;
	private QuadMesh2 edgeTop;
	private QuadMesh2 edgeBottom;

	BorderFrame(float width, float height) {
		buildQuads(0, 0, width, height);
	}
	
	/**
	 * Uses a 16-unit border. The corners stay 16 by 16 and take the outer 0.25 of the texture
	 * range, while the edges stretch between them. w and h must be at least 32. For example, 100
	 * by 60 gives edges 68 long horizontally and 28 vertically.
	 */
	private void buildQuads(float x, float y, float w, float h) {
		float bw = 16;
		float tw = 0.25f;
		cornerBottomLeft = new QuadMesh2(x, y, bw, bw, 0, 0, tw, tw);
		cornerTopLeft = new QuadMesh2(x, y + h - bw, bw, bw, 0, 1 - tw, tw, 1);
		cornerBottomRight = new QuadMesh2(x + w - bw, y, bw, bw, 1 - tw, 0, 1, tw);
		cornerTopRight = new QuadMesh2(x + w - bw, y + h - bw, bw, bw, 1 - tw, 1 - tw, 1, 1);
		edgeLeft = new QuadMesh2(x, y + bw, bw, h - bw * 2, 0, tw, tw, 1 - tw);
		edgeRight = new QuadMesh2(x + w - bw, y + bw, bw, h - bw * 2, 1 - tw, tw, 1, 1 - tw);
		edgeBottom = new QuadMesh2(x + bw, y, w - bw * 2, bw, tw, 0, 1 - tw, tw);
		edgeTop = new QuadMesh2(x + bw, y + h - bw, w - bw * 2, bw, tw, 1 - tw, 1 - tw, 1);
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
