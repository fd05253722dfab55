/*
 * Caches GL textures by asset path. getTexture returns an empty Texture at once and queues a
 * request, and each processPending call uploads at most one queued request, oldest first.
 * loadTexture instead uploads immediately on the calling thread. Both paths store the Texture in
 * the map, so repeat calls share it. Bitmaps are flipped vertically before upload, because GL
 * places texture row 0 at the bottom.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {

	private GL10 gl;
	private Context context;
	private HashMap<String, Texture> textures;
	/**
	 * Guards the pending list, along with the map insertions getTexture makes alongside it.
	 */
	Semaphore lock;
	ArrayList<TextureRequest> pending;
	
	TextureManager(Context ctxt, GL10 pgl) {
		context = ctxt;
		gl = pgl;

		textures = new HashMap<String, Texture>();
		
		lock = new Semaphore(1);
		pending = new ArrayList<TextureRequest>();
	}

	private Bitmap loadFlippedBitmap(String asset) throws IOException {
		InputStream inputStream = context.getAssets().open(asset);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();

		Matrix flip = new Matrix();
		flip.setScale(1f, -1f);

		// apply the matrix
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
		// Frees the unflipped original; the caller owns and must recycle the returned copy.
		bitmap.recycle();
		
		return bitmap2;
	}
	
	public Texture getTexture(String path) {
		Texture texture = textures.get(path);
		
		if (texture == null) {
			TextureRequest r = new TextureRequest();
			// Queued textures always use the repeat path: linear filtering with the default wrap
			// mode.
			r.repeat = true;
			r.path = path;
			r.texture = new Texture();
			
			lock.acquireUninterruptibly();
			pending.add(r);
			textures.put(path, r.texture);
			lock.release();

			texture = r.texture;
		}
		
		return texture;
	}

	public Texture loadTexture(String path, boolean repeat) {
		// On IOException, returns null and caches nothing, so a later call tries again.
		Texture texture = textures.get(path);
		
		if (texture == null) {
			try {
				texture = new Texture(path, repeat);
				textures.put(path, texture);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return texture;
	}
	
	public void processPending() {
		lock.acquireUninterruptibly();
		
		if (pending.size() < 1) {
			lock.release();
			return;
		}
		
		// Handles only the oldest request, spreading uploads over several calls.
		TextureRequest r = pending.get(0);
		
		try {
			r.texture.upload(r.path, r.repeat);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The request is removed even if its upload failed, so the texture is never retried and
		// stays unloaded.
		pending.remove(0);
		lock.release();
	}
	

	public class TextureRequest {
		public boolean repeat;
		public String path;
		public Texture texture;
	}
	
	public class Texture {
		private int textureId;
		public boolean loaded;

		Texture() {
			loaded = false;
		}
		
		Texture(String path, boolean repeat) throws IOException {
			upload(path, repeat);
		}
		
		private void generateId() {
			int[] textures = new int[1];
			// Each upload creates a new GL texture name.
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];
		}

		public void bind() {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}

		public void upload(String path, boolean repeat) throws IOException {
			generateId();

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

			// load our bitmap
			Bitmap bitmap = loadFlippedBitmap(path);

			// upload the image to the texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

			// free the bitmap
			bitmap.recycle();
			System.gc();

			// repeat picks linear filtering and keeps GL's default repeat wrap; otherwise nearest
			// filtering with clamp-to-edge.
			if (repeat) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
			}
			
			// Set last, so loading counters only see fully uploaded textures.
			loaded = true;
		}
	}
}
