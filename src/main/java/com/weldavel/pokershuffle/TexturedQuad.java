/*
 * Holds one textured rectangle in direct, native-order buffers and draws it as a four-vertex
 * triangle fan. Vertex, texture-coordinate and index data are built once in initBuffers; translate
 * later changes only the texture coordinates. draw sets the GL array pointers and draws.
 * setPointers followed by drawIndices does the same in two steps.
 */
package com.weldavel.pokershuffle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedQuad {

	private FloatBuffer vertices;
	private ShortBuffer indices;
	private FloatBuffer texCoords;

	TexturedQuad(float width, float height, float u0, float v0, float u1, float v1) {
		// Places the rectangle's lower-left corner at the origin.
		initBuffers(0, 0, width, height, u0, v0, u1, v1);
	}

	TexturedQuad(float x, float y, float width, float height, float u0, float v0,
	float u1, float v1) {
		initBuffers(x, y, width, height, u0, v0, u1, v1);
	}

	private void initBuffers(float x, float y, float width, float height, float u0,
	float v0, float u1, float v1) {
		// Corners in order (x, y), (x+w, y), (x+w, y+h), (x, y+h), with z = 0, which forms a fan
		// around the first corner.
		float[] vertArray = new float[] { x, y, 0, width + x, y, 0, width + x,
		height + y, 0, x, height + y, 0 };

		// Pairs (u0, v0) with the first corner and (u1, v1) with the opposite corner.
		float[] texArray = new float[] { u0, v0, u1, v0, u1, v1, u0, v1 };

		short[] indArray = new short[] { 0, 1, 2, 3 };

		ByteBuffer byteBuffer;
		// GL pointer calls need direct buffers in native byte order, at 4 bytes per float.
		byteBuffer = ByteBuffer.allocateDirect(vertArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertices = byteBuffer.asFloatBuffer();
		// put leaves the position at the end, so it is reset to 0 for GL to read from the start.
		vertices.put(vertArray);
		((Buffer) vertices).position(0);

		byteBuffer = ByteBuffer.allocateDirect(texArray.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoords = byteBuffer.asFloatBuffer();
		texCoords.put(texArray);
		((Buffer) texCoords).position(0);

		// Uses 2 bytes per short index.
		byteBuffer = ByteBuffer.allocateDirect(indArray.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		indices = byteBuffer.asShortBuffer();
		indices.put(indArray);
		((Buffer) indices).position(0);
	}

	/**
	 * Shifts the image inside a fixed rectangle: deltaX 0.1 moves u from 0.2 to 0.3 on each
	 * corner.
	 */
	public void translate(float deltaX, float deltaY) {
		for (int i = 0; i < 4; i++) {
			// Texture coordinates are stored as u, v pairs, so corner i sits at index 2i.
			int order = i * 2;

			texCoords.put(order, texCoords.get(order) + deltaX);
			texCoords.put(order + 1, texCoords.get(order + 1) + deltaY);
		}
	}

	public void draw(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);
	}

	/**
	 * Together with drawIndices, splits draw so the pointers can be set separately from the draw
	 * call.
	 */
	public void setPointers(GL10 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
	}

	public void drawIndices(GL10 gl) {
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);
	}
}
