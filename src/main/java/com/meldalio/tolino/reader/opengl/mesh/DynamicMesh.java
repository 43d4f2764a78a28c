package com.meldalio.tolino.reader.opengl.mesh;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.tolino.reader.opengl.OpenGlUtil;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A polygon (Mesh) that can (quickly) change many parameters (enabling lighting, different colors, textures etc.).
 * Compared to a Mesh, this one can change its textures, colors, vertices etc. and is updated automatically during the
 * next drawing. This is a lot slower than just drawing a Mesh, you should only use the DynamicMesh if you really need
 * this high degree of flexibility.
 * 
 */
public class DynamicMesh extends Mesh {
	/**
	 * Feeds client-side arrays on every draw instead of buffer objects, so changes from the
	 * setters show on the next draw without any upload.
	 */
	@Override
	@GuardedBy(guard = "monitorDraw")
	public void draw(GL11 gl) {
		synchronized (monitorDraw) {
			// Nothing is cached here, so the dirty flag is simply consumed.
			dirty = false;

			if (blending) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bufferVertices);

			if (bufferTexture != null && texName != null) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bufferTexture);
				texName.bindTexture(gl);
			} else {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// Unbinding keeps an untextured mesh from sampling whatever texture an earlier
				// draw left bound.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}

			if (bufferNormals != null) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, bufferNormals);
			} else {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			if (bufferColor != null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, bufferColor);
			}

			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, numOfIndices, GL10.GL_UNSIGNED_SHORT, bufferIndices);
			OpenGlUtil.checkGLError(gl);

			if (bufferColor != null) {
				// Disabled again so that later meshes without colours do not read this array.
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			if (blending) {
				gl.glDisable(GL10.GL_BLEND);
			}
		}
	}

	@Override
	@GuardedBy(guard = "monitorDraw")
	public void invalidate(GL11 gl) {
		synchronized (monitorDraw) {
			// There are no buffer objects to free here, only the texture.
			if (texName != null) {
				texName.deleteTextureName(gl);
				texName = null;
			}
			dirty = true;
		}
	}
}
