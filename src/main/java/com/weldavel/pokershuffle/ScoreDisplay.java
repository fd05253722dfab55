/*
 * Shows an integer as a row of digitCount cells, each a quad textured from one cell of an LCD
 * digit atlas. layout builds the cell geometry across a centered box and then reapplies the stored
 * value. setValue rewrites only the texture coordinates, with digits aligned to the right and
 * blank cells in front. layout must run before draw, because the vertex and index buffers are
 * empty until then. draw does nothing until the texture has loaded.
 */
package com.weldavel.pokershuffle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ScoreDisplay {
	private int value;
	private int digitCount;
	
	private TextureManager.Texture lcdTexture;
	
	private FloatBuffer vertices;
	private FloatBuffer texCoords;
	private ShortBuffer indices;

	ScoreDisplay(TextureManager textures, int digitCount) {
		this.digitCount = digitCount;
		lcdTexture = textures.getTexture("tex/ui/lcd.png");
		
		// Each cell needs 4 vertices of 3 floats at 4 bytes each, 4 pairs of texture floats, and 6
		// short indices of 2 bytes each.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(digitCount * 3 * 4 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertices = byteBuf.asFloatBuffer();

        byteBuf = ByteBuffer.allocateDirect(digitCount * 2 * 4 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        texCoords = byteBuf.asFloatBuffer();

        byteBuf = ByteBuffer.allocateDirect(digitCount * 2 * 3 * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        indices = byteBuf.asShortBuffer();
	}
	
	public int countLoaded() {
		if (lcdTexture != null) {
			return lcdTexture.loaded ? 1 : 0;
		}
		return 0;
	}
	
	public void layout(float centerX, float centerY, float w, float h) {
		float x = centerX - w/2;
		float y = centerY - h/2;
		
		float hh = y + h;
		// For example, w 120 with 4 digits gives cells 30 wide, starting at x, x+30, x+60 and
		// x+90.
		float lx = w / (float)digitCount;
		vertices.position(0);
        indices.position(0);
		for (int i=0; i < digitCount; i++) {
			float lx1 = x + i * lx;
			float lx2 = lx1 + lx;
			vertices.put(lx1);
			vertices.put(y);
			vertices.put(0);
			vertices.put(lx2);
			vertices.put(y);
			vertices.put(0);
			vertices.put(lx2);
			vertices.put(hh);
			vertices.put(0);
			vertices.put(lx1);
			vertices.put(hh);
			vertices.put(0);
			short vi = (short)(i*4);
			indices.put(vi);
			indices.put((short)(vi+1));
			indices.put((short)(vi+2));
			// Each cell is two triangles, (vi, vi+1, vi+2) and (vi, vi+2, vi+3), over its own four
			// vertices.
			indices.put(vi);
			indices.put((short)(vi+2));
			indices.put((short)(vi+3));
		}
		vertices.position(0);
		indices.position(0);
		
		// Texture coordinates are first written here when setValue has not been called before.
		setValue(value);
	}
	
	/**
	 * For example, value 42 with 4 cells has len 2: cells 0 and 1 get the blank cell, cell 2 shows
	 * '4' (ty 0, tx 0.328125) and cell 3 shows '2'. A '-' from a negative value falls to the
	 * default cell.
	 */
	public void setValue(int value) {
		this.value = value;
		String s = Integer.toString(value);
		int charIndex = 0;
		int len = s.length();
		float rowHeight = 0.25f;
		float columnWidth = 0.328125f;
		float ty;
		float tx;
		
		texCoords.position(0);
		for (int i=0; i < digitCount; i++) {
			if (len <= digitCount) {
				if (i < digitCount - len) {
					// blank cell for leading positions
					ty = 0.75f;
					tx = columnWidth * 2;
				} else {
					char ch = s.charAt(charIndex);
					charIndex++;
					switch (ch) {
					case '0': ty = 0.000000f; tx = 0.000000f; break;
					case '1': ty = 0.250000f; tx = 0.000000f; break;
					case '2': ty = 0.500000f; tx = 0.000000f; break;
					case '3': ty = 0.750000f; tx = 0.000000f; break;
					case '4': ty = 0.000000f; tx = 0.328125f; break;
					case '5': ty = 0.250000f; tx = 0.328125f; break;
					case '6': ty = 0.500000f; tx = 0.328125f; break;
					case '7': ty = 0.750000f; tx = 0.328125f; break;
					case '8': ty = 0.000000f; tx = 0.656250f; break;
					case '9': ty = 0.250000f; tx = 0.656250f; break;
					default: ty = 0.750000f; tx = 0.656250f; break;
					}
				}
			} else {
				// value does not fit: show the overflow cell everywhere
				tx = columnWidth * 2;
				ty = rowHeight;
			}
			// Each vertex gets ty first and tx second, so ty drives the texture's first
			// coordinate.
			texCoords.put(ty);
			texCoords.put(tx);
			texCoords.put(ty + rowHeight);
			texCoords.put(tx);
			texCoords.put(ty + rowHeight);
			texCoords.put(tx + columnWidth);
			texCoords.put(ty);
			texCoords.put(tx + columnWidth);
		}
		texCoords.position(0);
	}

    public void draw(GL10 gl) {
    	if (lcdTexture != null && lcdTexture.loaded) {
	    	lcdTexture.bind();
	    	
	    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
	    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
	    	// indices.capacity() is 6 per cell, so every cell is drawn.
	    	gl.glDrawElements(GL10.GL_TRIANGLES, indices.capacity(), GL10.GL_UNSIGNED_SHORT, indices);
    	}
    }
}
