/*
 * Stand-in for GLSurfaceView's GL thread and the GPU, which Robolectric lacks. Each resume makes
 * a new surface, as on a device: once the view has a size, a thread calls onSurfaceCreated with a
 * GL10 whose calls do nothing, then onSurfaceChanged with the view's size, then onDrawFrame at a
 * frame pace until onPause stops it.
 */
package com.weldavel.pokershuffle.stubs;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private Thread thread;
	private volatile boolean running;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume() {
		running = true;
		thread = new Thread(this::run, "GLThread");
		thread.start();
	}

	@Implementation
	protected void onPause() {
		running = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void run() {
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
				});
		while (running && (view.getWidth() == 0 || view.getHeight() == 0)) {
			pace();
		}
		if (!running) {
			return;
		}
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		while (running) {
			renderer.onDrawFrame(gl);
			pace();
		}
	}

	private static void pace() {
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
