/*
 * Renders one tile of an open document into either an Android bitmap or a direct byte buffer,
 * chosen by the class passed at construction. A command executed 15 seconds or more after it was
 * created returns null instead of rendering, so queued work that has gone stale is dropped; a
 * closed document also yields null. The bitmap path takes an int pixel array from the renderer and
 * builds a bitmap from it. The buffer path lets the renderer write into native-ordered memory at
 * four bytes per pixel. Running out of memory during allocation gives a null result rather than an
 * error.
 */
package de.meldalio.epub.provider.commands;

import android.graphics.Bitmap;
import android.util.Log;

import de.meldalio.epub.dom.RenderException;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommandRenderRMSDK<BitmapType> implements Command<BitmapType>
{
	/**
	 * Maximum time for maturity!
	 */
	private static final int MATURITY_THRESHOLD = 15000;

	private static final String LOG_TAG = CommandRenderRMSDK.class.getSimpleName();
	
	private Renderer renderer;
	private Tile tile;
	private boolean translucent = false;
	private Document document;
	/**
	 * Set once in the constructor; executeCommand subtracts it from the current time to decide
	 * whether the work is stale.
	 */
	private long creationTime;
	private Class<BitmapType> bitmapClass;

	public CommandRenderRMSDK(Class<BitmapType> bitmapClass, Renderer renderer, Document document, Tile tile, boolean translucent) throws IllegalArgumentException
	{
		if (renderer == null || tile == null)
			throw new IllegalArgumentException("Renderer and tile must not be null!");

		this.renderer = renderer;
		this.document = document;
		this.tile = tile;
		this.translucent = translucent;
		this.bitmapClass = bitmapClass;
		this.creationTime = System.currentTimeMillis();
	}

	@Override
	public void cleanupAndClose()
	{}
	
	@SuppressWarnings("unchecked")
	@Override
	public BitmapType executeCommand() throws Throwable
	{
		Object retval = null;
		if (document.isOpen() )
		{
			
			// Check for maturity. So commands which are too old will be skipped
			if (System.currentTimeMillis() - this.creationTime >= MATURITY_THRESHOLD)
			{
				if (Globals.DEBUG_MODE)
					Log.v(LOG_TAG, "skip tile rendering due to maturity: " + tile.toString());

			}else{
				// Any class other than Bitmap takes the byte-buffer path, and the result is then
				// cast to BitmapType unchecked.
				if (this.bitmapClass.equals(Bitmap.class)) {
					Bitmap bitmap = null;
							int[] pagebytes = renderer.render(tile.getPage(), tile.getZoom(), tile.getX(), tile.getY(), tile.getWidth(),
								 tile.getHeight(), tile.isSwappedColor());
							if (pagebytes == null)
								throw new RenderException("Couldn't render page " + tile.getPage());
							
								try{
									// Translucent tiles keep alpha at four bytes per pixel; opaque
									// tiles use RGB_565 at two bytes per pixel.
									bitmap = translucent ? Bitmap.createBitmap(pagebytes, tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888) :
														   Bitmap.createBitmap(pagebytes, tile.getWidth(), tile.getHeight(), Bitmap.Config.RGB_565);
								}catch(OutOfMemoryError e){
									Utils.logError(e);
								}
								
						retval = bitmap;
				}else{
					ByteBuffer buffer = null;
					try{
						// Four bytes per pixel; for example, a 256 by 256 tile needs 262144 bytes.
						buffer = ByteBuffer.allocateDirect(tile.getWidth() * tile.getHeight() * 4 );
					}catch(OutOfMemoryError e){
						if (Globals.DEBUG_MODE){
							Log.w(LOG_TAG, "OutOfMemory while allocating Tile buffer. Will Retry");
							Utils.logWarning(e);
						}
						// Requests a collection so that unreachable buffers can be reclaimed
						// before the single retry.
						System.gc();
						try{
							 buffer = ByteBuffer.allocateDirect(tile.getWidth() * tile.getHeight() * 4 );
						}catch(OutOfMemoryError e2){
							if (Globals.DEBUG_MODE){
								Log.e(LOG_TAG, "OutOfMemory while allocating Tile buffer, SECOND TIME. Will give up now");
								Utils.logError(e2);
							}
							System.gc();
						}
					}
					if(buffer != null){
						// Native byte order and position zero let the renderer write pixels from
						// the start in the platform's layout.
						buffer.order(ByteOrder.nativeOrder());
						((Buffer)buffer).rewind();
						this.renderer.renderDirectly(buffer, tile.getZoom(), tile.getX(), tile.getY(), tile.getWidth(), tile.getHeight(), tile.isSwappedColor());
						retval = (BitmapType)buffer;
					}
				}
			}
		}
		return (BitmapType)retval;
	}
}
