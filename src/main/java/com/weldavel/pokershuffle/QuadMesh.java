/*
 * A solid-color w by h rectangle at the origin, with one RGBA color per vertex, drawn as a
 * triangle fan. The vertex, color and index data live in direct native-order buffers that GL
 * reads. setAlpha rewrites the alpha of every vertex in place. draw uses the color pointer, so the
 * color array must be enabled, as GlStates.useColorArray does.
 */
package com.weldavel.pokershuffle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh {
	private FloatBuffer vertices;
	private FloatBuffer colors;
	private ShortBuffer indices;
	 
	QuadMesh(float w, float h, float r, float g, float b, float a) {
		initBuffers(0,0, w,h, r,g,b,a);
	} 
	 
    private void initBuffers(float x, float y, float w, float h, float r, float g, float b, float a) {
        float vs[] = new float[] {
        	x,y,0,
        	x+w,y,0,
        	x+w,y+h,0,
        	x,y+h,0
        };
        
        float cs[] = new float[] {
        	r,g,b,a,
        	r,g,b,a,
        	r,g,b,a,
        	r,g,b,a
        };
        
        short is[] = new short[]{
        	0,1,2,3
        };
        
        // Four bytes per float, so the 12 vertex floats take 48 bytes. Native byte order is needed
        // for GL to read the values correctly.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vs.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertices = byteBuf.asFloatBuffer();
        vertices.put(vs);
        // Rewinding makes GL read from the first element.
        vertices.position(0);
 
        byteBuf = ByteBuffer.allocateDirect(cs.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        colors = byteBuf.asFloatBuffer();
        colors.put(cs);
        colors.position(0);
        
        byteBuf = ByteBuffer.allocateDirect(is.length * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        indices = byteBuf.asShortBuffer();
        indices.put(is);
        indices.position(0);
    }
    
    public void setAlpha(float a) {
    	int c = colors.capacity();
    	if (c >= 4) {
    		// The colors are packed RGBA, so alpha sits at positions 3, 7, 11 and 15. An absolute
    		// put does not move the position.
    		for (int i = 3; i < c; i += 4) {
    			colors.put(i, a);
    		}
    		colors.position(0);
    	}
    }
 
    public void draw(GL10 gl) {
    	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
    	// The fan 0,1,2,3 covers the rectangle as two triangles.
    	gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, indices);
    }
    
}
