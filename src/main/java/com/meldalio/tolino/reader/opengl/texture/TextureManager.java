/*
 * Keeps one shared registry of TextureName objects and builds textures from bitmaps. TextureName
 * constructors add themselves through addTexture, and deleteTextureName removes them through
 * deleteTexture, so the list follows names as they are made and deleted. Each create method scales
 * the bitmap for texture use, generates a GL name, uploads the scaled bitmap and then recycles it.
 * When scaling yields no bitmap, the method returns null.
 */
package com.meldalio.tolino.reader.opengl.texture;

import android.graphics.Bitmap;

import com.meldalio.tolino.reader.opengl.OpenGlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

public class TextureManager {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = TextureManager.class.getSimpleName();

	private static int numDumpedBitmaps = 0;
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static TextureManager instance = new TextureManager();

	private List<TextureName> textures = new ArrayList<TextureName>();

	public static TextureManager getInstance() {
		return instance;
	}

	private TextureManager() {
	}

	void addTexture(final TextureName textureName) {
		textures.add(textureName);
	}

	public TextureDescriptor createFloorTexture(final GL11 gl11, final Bitmap someTextureBuffer) {
		final Bitmap scaledBitmap = OpenGlUtil.scaleBitmapToTexture(someTextureBuffer);
		TextureDescriptor floorTextureDescriptor = null;

		if (scaledBitmap != null) {
			// The sixteen floats form eight texture-coordinate pairs, and TextureDescriptor keeps
			// its own clone of the array.
			floorTextureDescriptor = new TextureDescriptor(gl11, new float[] { 0, 0, 0, 1, 0.1f, 0, 0.1f, 1, 0.9f, 0, 0.9f, 1, 1, 0, 1,
					1 });
			final TextureName textureName = floorTextureDescriptor.getTextureName();
			textureName.setBitmap(scaledBitmap);
			textureName.loadBitmap(gl11);
			// Recycling only after loadBitmap keeps the pixels valid during the upload; the
			// TextureName still holds a reference to this recycled bitmap afterwards.
			scaledBitmap.recycle();
		}

		return floorTextureDescriptor;
	}

	public TextureDescriptor createPagesTexture(final GL11 gl11, final Bitmap someTextureBuffer) {
		return createTexture(gl11, someTextureBuffer, new float[] {  0, 0, 1, 0, 0, 0.7f, 1, 0.7f, 0, 0, 1, 0, 0,  0.7f, 1,  0.7f});					
	}

	public TextureDescriptor createTexture(GL11 gl11, Bitmap someTextureBuffer, float[] coords) {
		final Bitmap scaledBitmap = OpenGlUtil.scaleBitmapToTexture(someTextureBuffer);
		TextureDescriptor pagesTextureDescriptor = null;

		if (scaledBitmap != null) {
			pagesTextureDescriptor = new TextureDescriptor(gl11, coords);
			final TextureName textureName = pagesTextureDescriptor.getTextureName();
			textureName.setBitmap(scaledBitmap);
			textureName.loadBitmap(gl11);
			scaledBitmap.recycle();
		}

		return pagesTextureDescriptor;
	}

	/**
	 * Same flow as createTexture, but it returns the bare name with no coordinates; the
	 * TextureName constructor has already registered it in the list.
	 */
	public TextureName createTextureName(final GL11 gl11, final Bitmap someTextureBuffer) {
		final Bitmap scaledBitmap = OpenGlUtil.scaleBitmapToTexture(someTextureBuffer);
		TextureName pagesTextureName = null;

		if (scaledBitmap != null) {
			pagesTextureName = new TextureName(gl11);
			pagesTextureName.setBitmap(scaledBitmap);
			pagesTextureName.loadBitmap(gl11);
			scaledBitmap.recycle();
		}

		return pagesTextureName;
	}

	void deleteTexture(final GL11 gl11, final TextureName textureName) {
		// Only drops the list entry; the GL texture itself is freed by
		// TextureName.deleteTextureName, which calls this.
		textures.remove(textureName);
	}
}
