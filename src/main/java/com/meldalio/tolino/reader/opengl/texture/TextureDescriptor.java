package com.meldalio.tolino.reader.opengl.texture;

import javax.microedition.khronos.opengles.GL11;

/**
 * Pairs a texture name with its texture coordinates.
 */
public final class TextureDescriptor {

	private TextureName textureName = null;

	private float[] coordinates = null;

	public TextureDescriptor(final GL11 gl11, final float[] someCoordinates) {
		this.textureName = new TextureName(gl11);
		// The coordinates are copied, so later changes to the caller's array do not reach this
		// descriptor.
		this.coordinates = someCoordinates.clone();
	}

	/**
	 * Creates a texture descriptor with texture name.
	 *
	 * @param textureName texture name
	 * @param someCoordinates texture coordinates
	 */
	public TextureDescriptor(final int textureName, final float[] someCoordinates) {
		this.textureName = new TextureName(textureName);
		this.coordinates = someCoordinates.clone();
	}

	/**
	 * Binds the texture
	 *
	 * @param gl11 reference to opengl interface
	 */
	public void bindTexture(final GL11 gl11) {
		// Binding is a no-op after deleteTextureName until a createTextureName call sets a new
		// name.
		if (textureName != null) {
			textureName.bindTexture(gl11);
		}
	}

	public void createTextureName(final GL11 gl11) {
		this.textureName = new TextureName(gl11);
	}
	
	public void createTextureName(final int texName) {
		this.textureName = new TextureName(texName);
	}

	/**
	 * Deletes texture name.
	 *
	 * @param gl11 reference to opengl interface
	 */
	public void deleteTextureName(final GL11 gl11) {
		// Needs a texture name; a second call without createTextureName in between hits the null
		// name.
		this.textureName.deleteTextureName(gl11);
		this.textureName = null;
	}

	public float[] getCoordinates() {
		// Returns the internal array, not a copy.
		return this.coordinates;
	}

	public TextureName getTextureName() {
		return this.textureName;
	}
}
