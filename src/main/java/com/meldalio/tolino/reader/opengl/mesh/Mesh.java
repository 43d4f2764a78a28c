package com.meldalio.tolino.reader.opengl.mesh;

import com.meldalio.annotations.GuardedBy;
import com.meldalio.tolino.reader.opengl.OpenGlUtil;
import com.meldalio.tolino.reader.opengl.interfaces.Drawable;
import com.meldalio.tolino.reader.opengl.texture.TextureDescriptor;
import com.meldalio.tolino.reader.opengl.texture.TextureName;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A polygon (mesh).
 * 
 */
public class Mesh implements Drawable {

	/** The vertices of the mesh. */
	protected FloatBuffer bufferVertices = null;

	/** The mesh indices. */
	protected ShortBuffer bufferIndices = null;

	/** The normals of the mesh. */
	protected FloatBuffer bufferNormals = null;

	/** The total number of indices. */
	protected int numOfIndices = -1;

	/** The color of the mesh. */
	protected FloatBuffer bufferColor = null;

	/** The texture coordinates of the mesh. */
	protected FloatBuffer bufferTexture = null;

	/** The texture name. */
	protected TextureName texName = null;

	/** The width of the mesh. */
	protected float width = 0f;

	/** The height of the mesh. */
	protected float height = 0f;

	/** The depth of the mesh. */
	protected float depth = 0f;

	/** Blending active? */
	protected boolean blending = false;

	/** Are the caches dirty and need to be redrawn? */
	protected boolean dirty = true;

	/** Buffer ids for the vbo. */
	private int[] vboIDs = null;

	protected boolean animateBackwards = false;

	/**
	 * Guards the buffer fields and flags that are shared between the setters and draw.
	 */
	protected Object monitorDraw = new Object();
	
	public void animate(float percentage) {
		// empty implementation
	}

	@Override
	@GuardedBy(guard = "monitorDraw")
	public void draw(GL11 gl) {
		synchronized (monitorDraw) {
			if (blending) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

			// When dirty, the old GPU buffers are dropped, so they are rebuilt from the current
			// client buffers.
			if (dirty) {
				if (vboIDs != null) {
					gl.glDeleteBuffers(vboIDs.length, vboIDs, 0);
					vboIDs = null;
				}
				dirty = false;
			}
			if (vboIDs == null) {
				// The slots are fixed: 0 vertices, 1 colours, 2 texture coordinates, 3 normals, 4
				// indices. Slots for absent buffers are generated but left empty.
				vboIDs = new int[5];
				gl.glGenBuffers(5, vboIDs, 0);

				if (bufferVertices != null) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[0]);
					// Sizes are in bytes: 4 per float and 2 per short. For example, 12 vertex
					// floats give 48 bytes, and 4 indices give 8.
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, bufferVertices.capacity() * 4, bufferVertices,
							GL11.GL_STATIC_DRAW);
				}

				if (bufferColor != null) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[1]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, bufferColor.capacity() * 4, bufferColor, GL11.GL_STATIC_DRAW);
				}

				if (bufferTexture != null) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[2]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, bufferTexture.capacity() * 4, bufferTexture,
							GL11.GL_STATIC_DRAW);
				}

				if (bufferNormals != null) {
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[3]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, bufferNormals.capacity() * 4, bufferNormals,
							GL11.GL_STATIC_DRAW);
				}

				if (bufferIndices != null) {
					gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboIDs[4]);
					gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIndices.capacity() * 2, bufferIndices,
							GL11.GL_STATIC_DRAW);
				}
			}

			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[0]);
			// With a buffer bound, the last argument is an offset into it, not a client pointer.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

			if (bufferTexture != null && texName != null) {
				texName.bindTexture(gl);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[2]);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
			} else {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}

			if (bufferNormals != null) {
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[3]);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, 0);
			} else {
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			}
			if (bufferColor != null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vboIDs[1]);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
			} else {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}

			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vboIDs[4]);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, numOfIndices, GL10.GL_UNSIGNED_SHORT, 0);
			OpenGlUtil.checkGLError(gl);

			// Unbinding lets later draws that pass client-side buffers, as DynamicMesh does, read
			// them as memory instead of offsets into these buffers.
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			if (bufferColor != null) {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			if (blending) {
				gl.glDisable(GL10.GL_BLEND);
			}
		}
	}

	/**
	 * Get the possible colors of the mesh. Every vertex can have its own color.
	 * 
	 * @return the colors, null if no color is defined.
	 */
	public float[] getColors() {
		// Returns a copy read with absolute gets, or null when no colours are set.
		if (bufferColor == null) {
			return null;
		}
		float[] colors = new float[bufferColor.capacity()];
		((Buffer) bufferColor).position(0);
		for (int i = 0; i < bufferColor.capacity(); i++) {
			colors[i] = bufferColor.get(i);
		}
		return colors;
	}

	/**
	 * Returns the depth of the mesh.
	 * 
	 * @return the depth.
	 */
	public final float getDepth() {
		return depth;
	}

	/**
	 * Returns the height of the mesh.
	 * 
	 * @return the height.
	 */
	public final float getHeight() {
		return height;
	}

	/**
	 * Get the number of indices of this mesh.
	 * 
	 * @return the total number of indices.
	 */
	public final int getNumOfIndices() {
		return numOfIndices;
	}

	/**
	 * Get the texture name of the mesh. The texture-name looks up the real texture.
	 * 
	 * @return the texture name, null if none is defined.
	 */
	public TextureName getTextureName() {
		return texName;
	}

	/**
	 * Returns the width of the mesh.
	 * 
	 * @return the width.
	 */
	public final float getWidth() {
		return width;
	}

	/**
	 * The texture reference is also cleared, so a texture must be set again before the mesh is
	 * textured. The buffers are recreated on the next draw.
	 */
	@Override
	@GuardedBy(guard = "monitorDraw")
	public void invalidate(GL11 gl) {
		synchronized (monitorDraw) {
			if (texName != null) {
				texName.deleteTextureName(gl);
				texName = null;
			}
			if (vboIDs != null) {
				gl.glDeleteBuffers(vboIDs.length, vboIDs, 0);
				vboIDs = null;
			}
			dirty = true;
		}
	}
	
	/**
	 * Determine whether the animation should be played backwards.
	 * 
	 * @param animateBackwards
	 *            should the animation be played backwards?
	 */
	public void setAnimateBackwards(boolean animateBackwards) {
		this.animateBackwards = animateBackwards;
	}

	/**
	 * Defines whether this mesh can be blend with something behind it.
	 * 
	 * @param blending
	 *            should this mesh be blend with the background?
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setBlending(boolean blending) {
		synchronized (monitorDraw) {
			// Blending is read on every draw and is not cached, so the mesh is not marked dirty.
			this.blending = blending;
		}
	}

	/**
	 * Define the possible colors for this mesh. Every vertex can have its own color. This should save memory against
	 * single glColors.
	 * 
	 * @param colors
	 *            the colors.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setColors(float[] colors) {
		synchronized (monitorDraw) {
			if (colors != null) {
				bufferColor = OpenGlUtil.createFloatBuffer(colors);
			} else {
				bufferColor = null;
			}
			// Any geometry change marks the mesh dirty, which makes the next draw rebuild all five
			// buffers.
			dirty = true;
		}
	}

	/**
	 * Defines the vertex indices of this mesh.
	 * 
	 * @param indices
	 *            the indices.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setIndices(short[] indices) {
		synchronized (monitorDraw) {
			if (indices != null) {
				bufferIndices = OpenGlUtil.createShortBuffer(indices);
				numOfIndices = indices.length;
			} else {
				bufferIndices = null;
				// With no indices, the count is 0 and draw renders nothing.
				numOfIndices = 0;
			}
			dirty = true;
		}
	}

	/**
	 * Define the normals of the mesh.
	 * 
	 * @param normals
	 *            the normals.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setNormals(float[] normals) {
		synchronized (monitorDraw) {
			if (normals != null) {
				bufferNormals = OpenGlUtil.createFloatBuffer(normals);
			} else {
				bufferNormals = null;
			}
			dirty = true;
		}
	}

	/**
	 * Define the texture coordinates of the mesh. Every vertex has its own texture coordinates.
	 * 
	 * @param texture
	 *            the texture coordinates.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setTextureCoordinates(float[] texture) {
		synchronized (monitorDraw) {
			if (texture != null) {
				bufferTexture = OpenGlUtil.createFloatBuffer(texture);
			} else {
				bufferTexture = null;
			}
			dirty = true;
		}
	}

	/**
	 * Define the texture of the mesh.
	 * 
	 * @param texDescr
	 *            the texture descriptor.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setTextureDescriptor(TextureDescriptor texDescr) {
		synchronized (monitorDraw) {
			// Cleared first, so a null descriptor leaves the mesh untextured. The old texture
			// coordinates are kept but not used, because draw needs both a texture and
			// coordinates.
			texName = null;
			if (texDescr != null) {
				setTextureName(texDescr.getTextureName());
				setTextureCoordinates(texDescr.getCoordinates());
			}
		}
	}

	/**
	 * Define the texture-name of the mesh.
	 * 
	 * @param texName
	 *            the texture name.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setTextureName(TextureName texName) {
		synchronized (monitorDraw) {
			// The texture is bound at draw time and is not stored in a buffer, so the mesh is not
			// marked dirty.
			this.texName = texName;
		}
	}

	/**
	 * Define the vertices, indices and colors of the mesh.
	 * 
	 * @param vertices
	 *            the vertices.
	 * @param indices
	 *            the indices.
	 * @param colors
	 *            the colors.
	 */
	public void setupAll(float[] vertices, short[] indices, float[] colors) {
		// Colours are applied after the other overload, because that overload resets them to null.
		setupAll(vertices, indices, null, null, null);
		setColors(colors);
	}

	/**
	 * Define the vertices, indices, normals, texture name and texture coordinates of the mesh; the colors are reset.
	 * 
	 * @param vertices
	 *            the vertices.
	 * @param indices
	 *            the indices.
	 * @param normals
	 *            the normals.
	 * @param texId
	 *            the textureName.
	 * @param texCoords
	 *            the texture coordinates.
	 */
	public void setupAll(float[] vertices, short[] indices, float[] normals, TextureName texId, float[] texCoords) {
		setVertices(vertices);
		setIndices(indices);
		setNormals(normals);
		setTextureName(texId);
		setTextureCoordinates(texCoords);
		setColors(null);
	}

	/**
	 * Define the vertices, indices, texture name and texture coordinates of the mesh; normals and colors are reset.
	 * 
	 * @param vertices
	 *            the vertices.
	 * @param indices
	 *            the indices.
	 * @param texId
	 *            the texture name.
	 * @param texCoords
	 *            the texture coordinates.
	 */
	public void setupAll(float[] vertices, short[] indices, TextureName texId, float[] texCoords) {
		setupAll(vertices, indices, null, texId, texCoords);
	}

	/**
	 * Define the vertices of the mesh.
	 * 
	 * @param vertices
	 *            the vertices.
	 */
	@GuardedBy(guard = "monitorDraw")
	public void setVertices(float[] vertices) {
		synchronized (monitorDraw) {
			if (vertices != null) {
				bufferVertices = OpenGlUtil.createFloatBuffer(vertices);
			} else {
				bufferVertices = null;
			}
			dirty = true;
		}
	}
}
