/*
 * Draws a 128-unit logo centered on the screen and a 119 by 32 progress bar below it, reusing one
 * vertex buffer for both the bar outline and the fill. setScreenSize must be called before
 * drawProgress. drawProgress undoes its own translations, so the modelview matrix is back where it
 * started on return.
 */
package com.weldavel.pokershuffle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LoadingScreen {
	private TextureManager.Texture texture;
	private int screenWidth;
	private int screenHeight;
	private TexturedQuad image;
	private FloatBuffer barVertices;
	private ShortBuffer barIndices;
	
	LoadingScreen(TextureManager textures) {
		texture = textures.loadTexture("tex/ui/loading.png", false);
		initGeometry();
	}
	
	private void initGeometry() {
		// x -64 centers the 128-wide image on the translated origin, and y 0 puts it above the
		// screen center.
		image = new TexturedQuad(-64, 0, 128, 128, 0,0,1,1);
		
		// The buffer holds four vertices of three 4-byte floats: (0,0), (119,0), (119,32) and
		// (0,32). The x values of vertices 1 and 2 are rewritten on each draw.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 3 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        barVertices = byteBuf.asFloatBuffer();
        barVertices.put(0);
        barVertices.put(0);
        barVertices.put(0);
        barVertices.put(119);
        barVertices.put(0);
        barVertices.put(0);
        barVertices.put(119);
        barVertices.put(32);
        barVertices.put(0);
        barVertices.put(0);
        barVertices.put(32);
        barVertices.put(0);
        
        byteBuf = ByteBuffer.allocateDirect(2 * 3 * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        barIndices = byteBuf.asShortBuffer();
        barIndices.put((short)0);
        barIndices.put((short)1);
        barIndices.put((short)2);
        barIndices.put((short)3);
        barIndices.position(0);
	}
	
	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}
	
	public void drawProgress(GL10 gl, float progress) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Blending is on only for the logo and is turned off again before the bar is drawn.
		gl.glEnable(GL10.GL_BLEND);
		GlStates.useTextureArray(gl);
		texture.bind();
		
		gl.glTranslatef(screenWidth / 2.0f, screenHeight / 2.0f, 0);
		image.draw(gl);
		
		// Moving by 59 and 16 (about half the bar's 119 by 32) and then 80 down leaves the bar's
		// corner at (cx-59, cy-96).
		gl.glTranslatef(-59.0f, -16.0f, 0);
		float progressY = -80.0f;
		gl.glTranslatef(0, progressY, 0);
		// full-width outline of the progress bar
		barVertices.position(3);
		// Float positions 3 and 6 are the x values of vertices 1 and 2. They are reset to full
		// width because the fill pass of the previous call left them narrower.
		barVertices.put(119);
		barVertices.position(6);
		barVertices.put(119);
		barVertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, barVertices);
		// Texturing and the texture coordinate array are left off on return, so the next textured
		// draw has to turn them back on, as useTextureArray does.
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glColor4f(0.8313725490196078f, 0.6666666666666666f, 0, 1);
        gl.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_SHORT, barIndices);
        // filled part scaled by progress
        float w = progress * 119;
        barVertices.position(3);
		barVertices.put(w);
		barVertices.position(6);
		barVertices.put(w);
		barVertices.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, barIndices);
        // Resets the color to white so later draws are not tinted.
        gl.glColor4f(1,1,1,1);
		
		// Cancels the sum of the three translations above: (sw/2 - 59, sh/2 - 16 + progressY).
		gl.glTranslatef(-(screenWidth / 2.0f - 59.0f), -(screenHeight / 2.0f - 16.0f + progressY), 0);
	}
}
