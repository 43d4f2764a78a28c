package com.meldalio.tolino.reader.opengl.mesh;

import android.graphics.Bitmap;

import com.meldalio.tolino.reader.opengl.OpenGlUtil;
import com.meldalio.tolino.reader.opengl.texture.TextureName;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A polygon (Mesh) that has a textures (each one for a bitmap) and can be animated (frame by frame).
 * 
 */
public class AnimatedBitmapsMesh extends Mesh {

	/**
	 * This class pairs a texture and its corresponding texture-coordinates, so only textures are added here that have the same geometry etc.
	 * Additionally, we also store the ratio between bitmap-height and texture height.
	 */
	private static class TextureHolder {
		TextureName texture = null;
		float[] textureCoordinates = new float[8];
		float heightRatio = 1f;
	}
	
	/** All textures (each one for one bitmap); they are animated. */
	private List<TextureHolder> allTextures = new ArrayList<TextureHolder>(); 
	
	/** The currently active "super"-texture (with multiple sub-images on it). This can have multiple "sub-bitmaps" loaded. */
	private TextureName currentTexture = null;
	
	/** How many pixels are already used in the current texture? */
	private int currentLoadedWidth = 0;
	
	/** The maximal size to which we want to load textures into one "super"-texture. */
	private int maxTextureWidth = 0;

	/** The animation-position in the interval 0..1. */
	private float lastAnimationTime = 0f;

	/**
	 * Constructor.
	 * 
	 * @param gl
	 *            the GL interface.
	 */
	public AnimatedBitmapsMesh(GL10 gl) {
		// Every shared texture is this many pixels wide, and bitmaps are packed into it left to
		// right. The GL argument is not used here.
		maxTextureWidth = 1024;

		// Unit quad with corners (0,1), (0,0), (1,1), (1,0) at z=0, drawn as a triangle strip of
		// two triangles. Subclasses scale and translate it. Its vertex order matches the texture
		// coordinate order built in addBitmap.
		setVertices(new float[] { 0f, 1f, 0f, 0f, 0f, 0f, 1f, 1f, 0f, 1f, 0f, 0f });
		setIndices(new short[] { 0, 1, 2, 3 });
	}

	/**
	 * Adds a bitmap to be included in the animation.
	 * 
	 * @param gl
	 *            the OpenGL interface.
	 * @param bitmap
	 *            the bitmap, will be included in the animation.
	 */
	public void addBitmap(GL11 gl, Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		TextureHolder holder = new TextureHolder();
		allTextures.add(holder);

		// A new texture is started when none exists or the bitmap would pass the right edge. Its
		// height comes from this first bitmap only, so later bitmaps packed beside it are expected
		// to be no taller.
		if (currentTexture == null || currentLoadedWidth + bitmapWidth > maxTextureWidth) {
			// make a new texture
			currentTexture = new TextureName(gl);
			int powHeight = OpenGlUtil.getPowerOf2Size(bitmapHeight);
			currentTexture.setBitmap(gl, maxTextureWidth, powHeight, bitmap.getConfig());

			// reset
			currentLoadedWidth = 0;
		}

		// insert in current texture
		holder.texture = currentTexture;
		// Only the bitmap's rows are sampled. For example, a bitmap 300 high in a texture 512 high
		// gives v from 0 to about 0.586.
		holder.heightRatio = (float) bitmapHeight / currentTexture.getBitmapHeight();
		holder.texture.loadSubBitmap(gl, currentLoadedWidth, 0, bitmap);

		// generate the texture coordinates mapping
		float ratioLeft = (float) currentLoadedWidth / maxTextureWidth;
		// The right coordinate is taken after the one-pixel gap, so the quad reaches one column
		// past the bitmap. For example, with a first bitmap 100 wide, u runs from 0 to 101/1024,
		// and the next bitmap starts at x=101.
		currentLoadedWidth += bitmapWidth;
		// 1 pixel in the texture is free
		currentLoadedWidth += 1;
		float ratioRight = (float) currentLoadedWidth / maxTextureWidth;
		holder.textureCoordinates = new float[] { 
				ratioLeft, 0f, 
				ratioLeft, holder.heightRatio, 
				ratioRight, 0f, 
				ratioRight,holder.heightRatio };
	}

	@Override
	public void animate(float percentage) {
		// Reversing happens before clamping, so out-of-range input is still clamped to 0..1.
		if (animateBackwards) {
			percentage = 1f - percentage;
		}
		if (percentage < 0f) {
			percentage = 0f;
		}
		if (percentage > 1f) {
			percentage = 1f;
		}

		// Maps 0..1 onto frame indices. With two frames, values below 0.5 show frame 0 and values
		// from 0.5 show frame 1. With no frames the index is 0 or -1, which chooseHolder ignores.
		chooseHolder(Math.round((allTextures.size() - 1) * percentage));

		this.lastAnimationTime = percentage;
	}

	/**
	 * An out-of-range index leaves the current frame unchanged. Setting the coordinates marks the
	 * mesh dirty, so its buffers are rebuilt on the next draw.
	 */
	public void chooseHolder(int index) {
		if (index >= 0 && index < allTextures.size()) {
			TextureHolder holder = allTextures.get(index);
			setTextureName(holder.texture);
			setTextureCoordinates(holder.textureCoordinates);
		}
	}

	/**
	 * Get the animation-position of the last animation-call. This is a float in the interval 0..1.
	 * 
	 * @return the lastAnimationTime
	 */
	public final float getLastAnimationTime() {
		return lastAnimationTime;
	}

	@Override
	public void invalidate(GL11 gl) {
		super.invalidate(gl);
		for (TextureHolder texHolder : allTextures) {
			texHolder.texture.deleteTextureName(gl);
		}
		allTextures.clear();
		// Resets packing so the next addBitmap starts a fresh texture at x=0.
		currentTexture = null;
		currentLoadedWidth = 0;
	}

	/**
	 * Get number of pages/frames.
	 * 
	 * @return total number of frames.
	 */
	public int size() {
		return allTextures.size();
	}

}
