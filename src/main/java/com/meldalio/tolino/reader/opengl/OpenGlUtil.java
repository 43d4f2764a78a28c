package com.meldalio.tolino.reader.opengl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL;

/**
 * Static helpers for turning arrays and bitmaps into the form OpenGL ES textures and vertex calls
 * expect.
 */
public class OpenGlUtil {

	private static final String LOG_TAG = OpenGlUtil.class.getSimpleName();

	/**
	 * Performs no check at the moment.
	 * 
	 * @param gl
	 *            a render context
	 */
	public static void checkGLError(GL gl) {
	}

	/**
	 * Maps a byte to 0..255: -1 becomes 255, -128 becomes 128, 127 stays 127.
	 */
	public static int convertSignedByteToInt(byte b) {
		int i = b;
		if (i < 0)
			i += 256;
		return i;
	}

	/**
	 * Returns null if the buffer cannot be created; the failure is logged.
	 */
	public static FloatBuffer createFloatBuffer(float[] array) {
		FloatBuffer result = null;
		try {
			// create a direct buffer large enough for all floats
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(array.length * Float.SIZE / 8);

			// use the device hardware's native byte order
			byteBuf.order(ByteOrder.nativeOrder());

			// create a floating point buffer from the ByteBuffer
			result = byteBuf.asFloatBuffer();

			// add the values to the FloatBuffer
			result.put(array);

			// set the buffer to read the first value
			result.position(0);
		} catch (Throwable tr) {
			Logger.e("", tr);
			result = null;
		}
		return result;
	}

	/**
	 * Unlike createFloatBuffer, an allocation failure here is thrown to the caller.
	 */
	public static ShortBuffer createShortBuffer(short[] array) {
		// create a direct buffer large enough for all shorts
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(array.length * Short.SIZE / 8);

		// use the device hardware's native byte order
		byteBuf.order(ByteOrder.nativeOrder());

		// create a short buffer from the ByteBuffer
		ShortBuffer result = byteBuf.asShortBuffer();

		// add the values to the ShortBuffer
		result.put(array);

		// set the buffer to read the first value
		result.position(0);
		return result;
	}

	/**
	 * Smallest power of 2 not below x, e.g. 600 gives 1024 and 1024 stays 1024; x of 1 or less
	 * gives 1.
	 */
	public static int getPowerOf2Size(final int x) {
		int result = 1;
		while (result < x) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * Returns the smallest power of 2 that is not less than the larger of both sizes.
	 */
	public static int getPowerOf2Size(final int x, final int y) {
		final int size = Math.max(x, y);
		int result = 1;
		while (result < size) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * Scales a bitmap to the next higher power of 2 in width and height. If the memory is not sufficient, the scale is
	 * halved and the scaling retried.
	 * 
	 * @param inBitmap
	 *            the bitmap to scale
	 * @return the scaled bitmap, or null if none could be created
	 */
	public static Bitmap scaleBitmapToTexture(Bitmap inBitmap) {
		final int mOldWidth = inBitmap.getWidth();
		final int mOldHeight = inBitmap.getHeight();
		final int mWidth = OpenGlUtil.getPowerOf2Size(mOldWidth);
		final int mHeight = OpenGlUtil.getPowerOf2Size(mOldHeight);
		Bitmap scaledBitmap = null;
		// E.g. 600x300 targets 1024x512, so the scales are about 1.707 and 1.707.
		float mScaleX = (float) mWidth / mOldWidth;
		float mScaleY = (float) mHeight / mOldHeight;

		boolean mAcceptable = false;
		// Stops once either scale reaches 0.001 or below; scaledBitmap then stays null.
		while (mScaleX > 0.001f && mScaleY > 0.001f && !mAcceptable) {
			Matrix mMatrix = new Matrix();
			mMatrix.postScale(mScaleX, mScaleY);

			try {
				scaledBitmap = Bitmap.createBitmap(inBitmap, 0, 0, mOldWidth, mOldHeight, mMatrix, true);
				mAcceptable = true;
			} catch (OutOfMemoryError e) {
				if (ApplicationProperties.isDebug()) {
					Log.e(LOG_TAG, "got an OutOfMemoryError while trying to create a bitmap of size: " + mOldWidth + "x" + mOldHeight + "! Reverting"
							+ " to lower bitmap size!\n" + e);
				}
				// Halving both scales halves the target, e.g. 1024x512 becomes 512x256.
				mScaleX /= 2f;
				mScaleY /= 2f;
			}
		}
		return scaledBitmap;
	}

}
