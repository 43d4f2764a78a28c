/*
 * Contract for drawing a cover bitmap of a given size and pixel config from a primary and a
 * secondary title.
 */
package de.meldalio.tolino.audio.command;

import android.content.Context;
import android.graphics.Bitmap;

public interface DefaultCoverProvider {

	Bitmap drawBitmap(Context context, String primaryTitle, String secondaryTitle, Bitmap.Config config, int width,
			int height);

}
