package com.meldalio.tolino.reader.opengl.interfaces;

import javax.microedition.khronos.opengles.GL11;

/**
 * Implementations serve as HashMap keys in AnimationQueue, so equals and hashCode decide identity
 * there.
 */
public interface Drawable {

	public void draw(GL11 gl);

	/**
	 * A hint that this drawable has to be freed to conserve gl capabilities, e.g. like a texture.
	 */
	public void invalidate(GL11 gl);

}
