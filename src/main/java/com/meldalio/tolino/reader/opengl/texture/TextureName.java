/*
 * Wraps one OpenGL texture name together with the size and pixel format of what was uploaded to
 * it. Constructing it registers it with TextureManager, and deleteTextureName frees the GL name
 * and unregisters it. There are two upload paths. In the first, setBitmap(Bitmap) followed by
 * loadBitmap sends a whole bitmap at its own size. In the second, setBitmap(gl, width, height,
 * config) allocates a blank white power-of-two texture that loadSubBitmap and loadTile then patch
 * region by region.
 */
package com.meldalio.tolino.reader.opengl.texture;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.meldalio.tolino.reader.opengl.OpenGlUtil;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class TextureName {
	@SuppressWarnings("unused")
	private static final String TAG = TextureName.class.getSimpleName();

	/**
	 * -1 marks that no GL name is held; loadBitmap, loadSubBitmap, loadTile and the blank-texture
	 * setBitmap all skip their GL upload while it is -1.
	 */
	private int openglTexName = -1;
	/**
	 * The fraction of the texture covered by the bitmap; it is 1.0 unless the blank power-of-two
	 * path made the texture larger than the bitmap.
	 */
	private float bitmapTextureWidthRatio = 1.0f;
	private float bitmapTextureHeightRatio = 1.0f;
	private int bitmapWidth = -1;
	private int bitmapHeight = -1;
	private int textureWidth = -1;
	private int textureHeight = -1;
	private Bitmap bitmap = null;
	/**
	 * dirty marks a size change or a first bitmap, while bitmapContentDirty marks any new content;
	 * either one makes loadBitmap upload.
	 */
	private boolean dirty = true;
	private boolean bitmapContentDirty = true;
	/**
	 * The GL format and component type chosen by setBitmap(gl, ...) and reused by loadTile; both
	 * are 0 until that call and again after deletion.
	 */
	private int textureType = 0;
	private int texturePixelType = 0;

	/**
	 * Adopts an existing GL name without generating one, but still registers the object.
	 */
	public TextureName(final int textureName) {
		this.openglTexName = textureName;
		TextureManager.getInstance().addTexture(this);
	}

	public TextureName(final GL11 gl11) {
		createTextureName(gl11);
		TextureManager.getInstance().addTexture(this);
	}

	public void bindTexture(final GL11 gl11) {
		gl11.glBindTexture(GL11.GL_TEXTURE_2D, openglTexName);
	}

	private void bindTextureWithParameters(final GL11 gl11) {
		bindTexture(gl11);

		// Linear filtering and edge clamping are set before each full upload and each blank
		// allocation.
		gl11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		gl11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		gl11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
	}

	private void createTextureName(final GL11 gl11) {
		final int[] array = new int[1];
		gl11.glGenTextures(1, array, 0);
		openglTexName = array[0];
	}

	public void deleteTextureName(final GL11 gl11) {
		// The reset runs only when a name exists, while unregistering from TextureManager happens
		// either way; the held bitmap and dirty flags are kept.
		if (openglTexName != -1) {
			// delete texture
			final int[] array = { openglTexName };
			gl11.glDeleteTextures(1, array, 0);

			openglTexName = -1;
			bitmapWidth = -1;
			bitmapHeight = -1;
			textureWidth = -1;
			textureHeight = -1;
			texturePixelType = 0;
			textureType = 0;
			bitmapTextureWidthRatio = 1.0f;
			bitmapTextureHeightRatio = 1.0f;
		}
		TextureManager.getInstance().deleteTexture(gl11, this);
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public float getBitmapTextureHeightRatio() {
		return bitmapTextureHeightRatio;
	}

	public float getBitmapTextureWidthRatio() {
		return bitmapTextureWidthRatio;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public int getOpenglTexName() {
		return openglTexName;
	}

	public int getTextureHeight() {
		return textureHeight;
	}

	public int getTextureWidth() {
		return textureWidth;
	}

	public void loadBitmap(final GL11 gl11) {
		// setBitmap(Bitmap) must come first; the blank-texture setBitmap clears the bitmap, so
		// calling loadBitmap after it throws.
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			throw new IllegalStateException("Got an invalid bitmap.");
		} else {
			if (openglTexName != -1 && (dirty || bitmapContentDirty)) {
				// The flags are cleared before the upload, so a later call uploads again only
				// after setBitmap marks new content.
				dirty = false;
				bitmapContentDirty = false;

				bindTextureWithParameters(gl11);
				GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
				OpenGlUtil.checkGLError(gl11);
				// Here the texture is exactly the bitmap's size, hence ratios of 1.0.
				textureWidth = bitmap.getWidth();
				textureHeight = bitmap.getHeight();
				bitmapTextureWidthRatio = 1.0f;
				bitmapTextureHeightRatio = 1.0f;
			}
		}
	}

	public void loadSubBitmap(final GL11 gl11, final Bitmap someBuffer) {
		loadSubBitmap(gl11, 0, 0, someBuffer);
	}

	public void loadSubBitmap(final GL11 gl11, final int someXOffset, final int someYOffset, final Bitmap someBuffer) {
		if (someBuffer == null || someBuffer.getWidth() <= 0 || someBuffer.getHeight() <= 0) {
			throw new IllegalStateException("Got an invalid bitmap.");
		} else if (someBuffer.getWidth() > bitmapWidth || someBuffer.getHeight() > bitmapHeight) {
			throw new IllegalStateException("Got an invalid bitmap.");
		} else {
			// bitmapWidth above 0 means one of the setBitmap overloads has recorded a size.
			if (openglTexName != -1 && bitmapWidth > 0 && bitmapHeight > 0) {
				bindTexture(gl11);
				GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, someXOffset, someYOffset, someBuffer);
				dirty = false;
				bitmapContentDirty = false;
			}
		}
	}

	public void loadTile(final GL11 gl11, final RendererEpubView.TiledBitmap tiledBitmap) {
		if (tiledBitmap == null || tiledBitmap.bitmap == null || tiledBitmap.tile == null
				|| tiledBitmap.tile.getWidth() <= 0 || tiledBitmap.tile.getHeight() <= 0) {
			throw new IllegalStateException("Got an invalid bitmap.");
		} else {
			if (openglTexName != -1 && bitmapWidth > 0 && bitmapHeight > 0) {
				bindTexture(gl11);
				OpenGlUtil.checkGLError(gl11);
				loadTileAsSubTexture(gl11, tiledBitmap);
				dirty = false;
				bitmapContentDirty = false;
			}
		}
	}

	private void loadTileAsSubTexture(GL11 gl11, RendererEpubView.TiledBitmap tiledBitmap) {
		// The tile position plus its extra offset gives the destination, e.g. x 128 and offsetX 4
		// write from column 132.
		final int xOffset = tiledBitmap.tile.getX() + tiledBitmap.tile.getOffsetX();
		final int yOffset = tiledBitmap.tile.getY() + tiledBitmap.tile.getOffsetY();
		// Uses the format stored by setBitmap(gl, ...), so that call has to come before any tile
		// is loaded.
		gl11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, xOffset, yOffset, tiledBitmap.tile.getWidth(),
				tiledBitmap.tile.getHeight(), textureType, texturePixelType, tiledBitmap.bitmap);
		OpenGlUtil.checkGLError(gl11);
	}

	public void setBitmap(final Bitmap someBuffer) {
		if (someBuffer == null) {
			throw new IllegalArgumentException("bitmap has to be non-null");
		}

		// Reusing the same size leaves dirty as it was, while content is always marked, e.g. a
		// second 600x800 bitmap still makes loadBitmap upload again.
		if (this.bitmap == null || bitmapWidth != someBuffer.getWidth() || bitmapHeight != someBuffer.getHeight()) {
			dirty = true;
		}
		bitmapContentDirty = true;
		bitmapWidth = someBuffer.getWidth();
		bitmapHeight = someBuffer.getHeight();
		this.bitmap = someBuffer;
	}

	public void setBitmap(final GL11 gl11, final int someWidth, final int someHeight, final Bitmap.Config bitmapConfig) {
		if (this.bitmap == null || bitmapWidth != someWidth || bitmapHeight != someHeight) {
			dirty = true;
		}
		bitmapContentDirty = true;
		bitmapWidth = someWidth;
		bitmapHeight = someHeight;
		// No bitmap is kept on this path; content arrives later through loadSubBitmap or loadTile.
		this.bitmap = null;

		if (openglTexName != -1 && bitmapWidth > 0 && bitmapHeight > 0) {
			bindTextureWithParameters(gl11);
			OpenGlUtil.checkGLError(gl11);
			// Sizes are rounded by OpenGlUtil.getPowerOf2Size, and the ratios record the used
			// part, e.g. if 600 rounds to 1024, the width ratio is 600/1024 ≈ 0.586.
			textureWidth = OpenGlUtil.getPowerOf2Size(bitmapWidth);
			textureHeight = OpenGlUtil.getPowerOf2Size(bitmapHeight);
			bitmapTextureWidthRatio = (float) bitmapWidth / textureWidth;
			bitmapTextureHeightRatio = (float) bitmapHeight / textureHeight;

			// type is the internal format passed to glTexImage2D, and it matches textureType in
			// each listed case.
			int type = 0;
			if (bitmapConfig == null) {
				type = GL11.GL_RGBA;
				textureType = GL11.GL_RGBA;
				texturePixelType = GL11.GL_UNSIGNED_BYTE;
			} else {
				switch (bitmapConfig) {
					case RGB_565: {
						type = GL11.GL_RGB;
						textureType = GL11.GL_RGB;
						texturePixelType = GL11.GL_UNSIGNED_SHORT_5_6_5;
						break;
					}
					case ARGB_8888: {
						type = GL11.GL_RGBA;
						textureType = GL11.GL_RGBA;
						texturePixelType = GL11.GL_UNSIGNED_BYTE;
						break;
					}
					case ARGB_4444: {
						type = GL11.GL_RGBA;
						textureType = GL11.GL_RGBA;
						texturePixelType = GL11.GL_UNSIGNED_SHORT_4_4_4_4;
						break;
					}
					case ALPHA_8: {
						type = GL11.GL_ALPHA;
						textureType = GL11.GL_ALPHA;
						texturePixelType = GL11.GL_UNSIGNED_BYTE;
						break;
					}
					default:
						break;
				}
			}

			/*
			 * Set the texture size (i.e. size of the empty texture). This call does not copy any texels yet.
			 */
			gl11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, type, textureWidth, textureHeight, 0, textureType, texturePixelType, null);
			OpenGlUtil.checkGLError(gl11);

			// fill the whole texture tile by tile with white
			final int tileSize = 64;
			// Counts whole 64-pixel tiles per axis, e.g. a 1024 by 512 texture gives 16 by 8
			// tiles.
			final int tilesX = textureWidth / tileSize;
			final int tilesY = textureHeight / tileSize;
			// Sized at 4 bytes per texel for a 64x64 tile; the 2-byte formats read only the first
			// half of it.
			final ByteBuffer whiteTile = ByteBuffer.allocateDirect(4 * tileSize * tileSize);
			whiteTile.order(ByteOrder.nativeOrder());
			final IntBuffer whiteTileInts = whiteTile.asIntBuffer();
			whiteTileInts.position(0);
			final int[] whiteTexels = new int[whiteTileInts.capacity()];
			// Each int holds one 4-byte texel or two equal 2-byte texels, so both read as white.
			final int fill = texturePixelType == GL11.GL_UNSIGNED_SHORT_5_6_5 ? 0xFFFFFFFF
					: texturePixelType == GL11.GL_UNSIGNED_SHORT_4_4_4_4 ? 0xFFF0FFF0 : 0x00FFFFFF;
			for (int i = 0; i < whiteTexels.length; i++) {
				whiteTexels[i] = fill;
			}
			whiteTileInts.put(whiteTexels);
			// GL reads from the byte buffer's position, which is set to 0 here before the tile
			// loop.
			whiteTile.position(0);

			// Rows advance y and columns advance x by one tile each, so the same white tile is
			// written into every whole-tile cell.
			int y = 0;
			for (int i = 0; i < tilesY; i++) {
				int x = 0;
				for (int j = 0; j < tilesX; j++) {
					gl11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x, y, tileSize, tileSize, textureType, texturePixelType, whiteTile);
					x += tileSize;
				}
				y += tileSize;
			}
			OpenGlUtil.checkGLError(gl11);
		}
	}
}
