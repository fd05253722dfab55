/*
 * An OpenGL renderer that hands each frame to the GameLoop and uses the game's lock and state
 * fields to stay in step with it. onSurfaceCreated sets up fixed-pipeline state, creates the
 * TextureManager and starts the game. onSurfaceChanged sets a pixel-unit projection, and
 * onDrawFrame waits for the game to mark a frame as RAN before it draws.
 */
package com.weldavel.pokershuffle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private Context context;
	private TextureManager textures;
	private GameLoop game;
	private Handler messageHandler;
	private Handler finishHandler;

	public GameRenderer(GameLoop game, Context context, Handler messageHandler, Handler finishHandler) {
		this.context = context;
		this.game = game;
		this.messageHandler = messageHandler;
		this.finishHandler = finishHandler;
	}
	
    @Override
    public void onDrawFrame(GL10 gl) {
    	// wait until the game has a frame ready (RAN) or asks to skip it (STOPPED)
    	boolean waiting = true;
    	// The lock is released between checks so the game side can take it and advance its state.
    	// sleep(0) only yields before the next try.
    	do {
    		game.lock.acquireUninterruptibly();
    		if (game.state == GameLoop.RAN) {
    			waiting = false;
    		} else {
    			if (game.state == GameLoop.STOPPED) {
    				// The lock is released before returning so the game side is not blocked while
    				// no frame is drawn.
    				game.lock.release();
    				return;
    			}
    			game.lock.release();
    			try {
    				Thread.sleep(0L);
    			} catch (InterruptedException e) {
    			} 
    		}
    	} while (waiting);
    	// Pending texture work runs here on the GL thread before the game draws, so textures
    	// queued since the last frame are ready to use.
    	textures.processPending();
        gl.glLoadIdentity();
        game.draw(gl);
        // Resetting state to INITIAL under the lock marks the frame as used. Because the lock is
        // held through draw, the game state cannot change mid-frame.
        game.state = GameLoop.INITIAL;
        game.lock.release();
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	game.setSize(width, height);
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection maps one unit to one pixel with the origin at the bottom-left corner and
        // y pointing up.
        GLU.gluOrtho2D(gl, 0, width, 0, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        // This blend function expects colors premultiplied by alpha. Blending itself stays off
        // here and is switched on by drawing code, as LoadingScreen does.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);	
        // The TextureManager needs the GL context created here, and game.start must come after it
        // because it receives textures.
        textures = new TextureManager(context, gl);
        game.start(context, textures, messageHandler, finishHandler);
    }
}
