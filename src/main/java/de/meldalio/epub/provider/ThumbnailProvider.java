/*
 * Supplies page thumbnails for a document. It checks the tile provider's in-memory cache first,
 * then a PNG file cache indexed by database rows, and otherwise asks a BitmapTilesProvider to
 * render one. The class registers itself as that provider's listener, so a rendered tile returns
 * through onTileAvailable, is stored in memory and on disk, and is announced to every registered
 * ThumbnailProviderListener. Memory entries are keyed by a tile built from the page number alone,
 * with all other numeric arguments zero. Calls to requestByPage and requestByTile go through a
 * priority queue instead, whose command listener relays results and errors to the same listeners.
 */
package de.meldalio.epub.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.persistence.cachedb.DbHelper;
import de.meldalio.epub.persistence.cachedb.TableThumbnails;
import de.meldalio.epub.provider.commands.CommandListener;
import de.meldalio.epub.provider.commands.CommandRequestThumbnail;
import de.meldalio.epub.provider.executor.PriorityQueueExecutor;
import de.meldalio.epub.provider.interfaces.ThumbnailProviderListener;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ThumbnailProvider implements TilesProviderListener<Bitmap> {

	private static final String LOG_TAG = ThumbnailProvider.class
			.getSimpleName();

	public static class Thumbnail {
		public double page;
		public Bitmap bitmap;
	}

	private ArrayList<ThumbnailProviderListener> listeners = new ArrayList<ThumbnailProviderListener>();
	private PriorityQueueExecutor<Thumbnail> queueExecutor = new PriorityQueueExecutor<Thumbnail>();
	private BitmapTilesProvider bitmapTilesProvider;
	private Document document;
	/**
	 * The field carries the same name as its type. Failures from queued commands carry no page, so
	 * listeners receive -1 as the page.
	 */
	private CommandListener<Thumbnail> CommandListener = new CommandListener<Thumbnail>() {

		@Override
		public void onCommandFailed(Throwable fail) {
			notifyListenersError(-1, fail);
		}

		@Override
		public void onCommandFinished(Thumbnail result) {
			notifyListenersFinished(result.page, result.bitmap);
		}
	};

	private DbHelper dbHelper = DbHelper.getInstance();

	/**
	 * Keys both the thumbnail rows in the database and the subfolder that holds this content's
	 * files.
	 */
	private final long pkContent;

	/**
	 * Registering as listener means every tile the inner provider finishes arrives in
	 * onTileAvailable.
	 */
	public ThumbnailProvider(Context con, Renderer renderer,
			Document document, long pkContent) {
		this.pkContent = pkContent;
		if (renderer == null) {
			throw new IllegalArgumentException("Renderer must not be null!");
		}
		if (document == null) {
			throw new IllegalArgumentException("Document must not be null!");
		}
		bitmapTilesProvider = new BitmapTilesProvider(con, renderer, document);
		bitmapTilesProvider.setTilesProviderListener(this);
		this.document = document;
	}

	public void addListener(ThumbnailProviderListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void clear() {
		bitmapTilesProvider.clearCache();
	}

	/**
	 * Only reads the caches and never starts rendering; a recycled memory bitmap counts as
	 * missing. A bitmap found on disk is put back into memory so the next call is answered by the
	 * first lookup. Returns null when neither cache has the page.
	 */
	public Bitmap get(double page) {
		Bitmap bm = null;
		bm = getFromTileProviderCache(page);

		if (bm == null || bm.isRecycled()) {
			bm = getFromPersistenceCache(page);
			if (bm != null) {
				putInMemCache(page, bm);
			}
		}
		return bm;
	}

	private Bitmap getFromPersistenceCache(double page) {
		Bitmap bitmap = null;
		// The cursor may be null; when rows exist, only the first row's path is used.
		Cursor cursor = dbHelper.selectThumbnailPath(pkContent, page);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(TableThumbnails.IMAGE_PATH);
				String filePath = cursor.getString(columnIndex);
				// Closed before decoding, so the cursor is released even when decoding throws.
				cursor.close();
				File file = new File(filePath);
				if (file.exists()) {
					try {
						// Any decoding error, including running out of memory, is logged and the
						// method returns null.
						bitmap = BitmapFactory.decodeFile(filePath);
					} catch (Throwable e) {
						Utils.logError(e);
					}
				} else {
					// A row whose file is gone is removed, so the stale path is not looked up
					// again.
					dbHelper.deleteThumbnailData(pkContent, page);
					if (Globals.DEBUG_MODE) {
						Log.d(LOG_TAG,
								"Delete thumbnail entry row in db because the file on sdcard doesn't exists anymore.");
					}
				}
			} else {
				cursor.close();
			}
		}
		return bitmap;
	}

	private Bitmap getFromTileProviderCache(double page) {
		// Same page-only key that putInMemCache stores under.
		Tile dummy = new Tile(page, 0, 0, 0, 0, 0, 0, 0, true);
		return bitmapTilesProvider.getBitmapForTile(dummy);
	}

	private void notifyListenersError(double page, Throwable throwable) {
		int len = listeners.size();
		for (int i = 0; i < len; i++) {
			ThumbnailProviderListener listener = listeners.get(i);
			if (listener != null) {
				listener.onRequestError(this, page, throwable);
			}
		}
	}

	/**
	 * notifies all listeners about the fact that the thumbnail for the given
	 * page is available
	 * 
	 * @param page
	 *            the page
	 * @param tileBitmap
	 *            the thumbnail
	 */
	private void notifyListenersFinished(double page, Bitmap tileBitmap) {
		int len = listeners.size();
		// Null entries in the listener list are skipped.
		for (int i = 0; i < len; i++) {
			ThumbnailProviderListener listener = listeners.get(i);
			if (listener != null) {
				listener.onRequestFinished(this, page, tileBitmap);
			}
		}
	}

	@Override
	public void onTileAvailable(Tile tile, Bitmap tileBitmap,
			boolean mustDelete) {
		// The rendered tile's own memory entry is dropped and the bitmap is stored again under the
		// page-only key, so page lookups find it. A null bitmap is not stored, but listeners are
		// still told with null.
		removeTileFromMemCache(tile);
		put(tile.getPage(), tileBitmap);
		notifyListenersFinished(tile.getPage(), tileBitmap);
	}

	@Override
	public void onTileFailed(Tile tile, Throwable throwable) {
		if (Globals.DEBUG_MODE) {
			Log.e(LOG_TAG, "Failed requesting tile " + tile.toString()
					+ " with "
					+ (throwable != null ? throwable.toString() : "unknown"));
		}
		notifyListenersError(tile.getPage(), throwable);
	}

	private void put(double page, Bitmap thumbnail) {
		if (thumbnail != null) {
			putInMemCache(page, thumbnail);
			putInPersistenceCache(page, thumbnail);
		}
	}

	private void putInMemCache(double page, Bitmap thumbnail) {
		Tile dummy = new Tile(page, 0, 0, 0, 0, 0, 0, 0, true);
		bitmapTilesProvider.putBitmapForTile(dummy, thumbnail);
	}

	private void putInPersistenceCache(double page, Bitmap thumbnail) {
		setThumbnailForPage(page, thumbnail);

	}

	/**
	 * Removes the given Listener from the listeners List.
	 * 
	 * @param listener
	 *            ThumbnailListener (non null)
	 */
	public void removeListener(ThumbnailProviderListener listener) {
		listeners.remove(listener);
	}

	private void removeTileFromMemCache(Tile tile) {
		bitmapTilesProvider.remove(tile);
	}

	public void requestByPage(final double page) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "requestByPage(" + "page=" + page + ")");
		}
		synchronized (queueExecutor) {
			// Both request methods queue with the same priority. Synchronizing on the executor
			// serializes additions from different threads.
			queueExecutor.addRequest(Integer.MAX_VALUE - 1,
					new CommandRequestThumbnail(this, page), CommandListener);
		}
	}

	public void requestByTile(final Tile pageTile) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "requestByTile(" + "page=" + pageTile.getPage()
					+ ")");
		}
		synchronized (queueExecutor) {
			queueExecutor.addRequest(Integer.MAX_VALUE - 1,
					new CommandRequestThumbnail(this, pageTile),
					CommandListener);
		}
	}

	/**
	 * Returns a cached bitmap at once, or null after starting a render whose result arrives later
	 * through onTileAvailable. Unlike get, a disk hit here is not copied into memory.
	 */
	public Bitmap retrieveOrRequest(double page, Tile optionalPageTile) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "::retrieveOrRequest(" + page + ")");
		}
		Bitmap thumbnail = getFromTileProviderCache(page);
		if (thumbnail != null && !thumbnail.isRecycled()) {
			if (Globals.DEBUG_MODE) {
				Log.v(LOG_TAG, "got thumb from  MEM cache");
			}
		} else {
			if (Globals.DEBUG_MODE) {
				Log.v(LOG_TAG, "no thumbnail in mem cache,trying persistence");
			}
			thumbnail = getFromPersistenceCache(page);
			if (thumbnail != null && !thumbnail.isRecycled()) {
				if (Globals.DEBUG_MODE) {
					Log.v(LOG_TAG, "got thumb from  PERSISTENCE cache");
				}
			} else {
				if (Globals.DEBUG_MODE) {
					Log.v(LOG_TAG, "no thumbnail in cache, requesting render");
				}
				// request the thumbnail
				if (optionalPageTile == null) {
					PageDimension pd = document.getPageDimension(page);
					// Without a page dimension no tile size can be computed, so nothing is
					// requested.
					if (pd == null) {
						Utils.logErrorMessage(LOG_TAG, "Dimension for page "
								+ page + " should not be null!");
						return null;
					}
					// The tile size is the page size scaled by PAGE_THUMBNAIL_RATIO. For example,
					// a 600 by 800 page with a ratio of 0.25 gives a 150 by 200 tile.
					optionalPageTile = new Tile(page, 250, 0, 0, 0, 0,
							(int) (pd.getWidth() * Globals.PAGE_THUMBNAIL_RATIO),
							(int) (pd.getHeight() * Globals.PAGE_THUMBNAIL_RATIO), true);
				}

				if (Globals.DEBUG_MODE) {
					Log.v(LOG_TAG, "requesting with given tile "
							+ optionalPageTile.toString());
				}
				// Requested as opaque and with mustDelete false; the result is delivered
				// asynchronously to this listener.
				bitmapTilesProvider.requestTile(Bitmap.class, optionalPageTile,
						false, false);
			}
		}

		return thumbnail;
	}

	/**
	 * Synchronized so concurrent saves run one at a time. A recycled or null bitmap is skipped
	 * because it cannot be compressed.
	 */
	private synchronized void setThumbnailForPage(final double page,
			final Bitmap thumbnail) {
		if (thumbnail == null || thumbnail.isRecycled()) {
			return;
		}

		FileOutputStream out = null;
		try {
			// The path is the cache folder, then pkContent, then the page as a double. For
			// example, pkContent 7 and page 3.0 give the folder plus "/7/3.0".
			final String filePath = Globals.FILE_THUMB_CACHE.getAbsolutePath()
					+ File.separator + pkContent + File.separator + page;
			out = new FileOutputStream(filePath);
			// PNG is lossless, so the quality argument has no effect here.
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();

			// The row is inserted only after the file is written; any exception skips the insert
			// and is only logged.
			ContentValues cv = new ContentValues();
			cv.put(TableThumbnails.FKEY_CONTENT, pkContent);
			cv.put(TableThumbnails.IMAGE_PATH, filePath);
			cv.put(TableThumbnails.PAGE_NUMBER, page);
			dbHelper.insert(TableThumbnails.TABLE_NAME, cv);
		} catch (Exception ex) {
			Log.e(LOG_TAG,
					"could not save thumbnail on sdcard, " + ex.getMessage());
		} finally {
			// The stream is closed on every path, and close errors are ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	@Override
	public void startTileRequests(boolean onlyNotify) {
		// don't need to do anything here
	}

	/**
	 * Shuts down all tile requests
	 */
	@Override
	public void stopTileRequests() {
		// Cancels the inner provider's unstarted futures and clears its pending tile set; commands
		// already in this class's own queue are not affected.
		bitmapTilesProvider.stopAllRequests();
	}

	@Override
	public void addNewlyRequestedTile(Tile pageTile) {
		// TODO not yet implemented
	}

	@Override
	public void clearRequestedTiles() {
		// TODO not yet implemented
	}

}
