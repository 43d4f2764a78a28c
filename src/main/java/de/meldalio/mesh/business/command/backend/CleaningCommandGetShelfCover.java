/*
 * Builds a 2×2 collage bitmap from the cover images of a shelf's most recent books. initForBooks
 * must be called before executeCommand because it sets the shelf and the type; with any other type
 * the switch adds no covers, and a blank image filled with the spacing colour comes back.
 * getShelfBooks lists cover URLs through CleaningCommandGetShelfDeliverables, getBitmapForBook
 * loads each one from BitmapCache or through CleaningCommandRequestBitmap, and createShelfImage
 * draws the results into tiles.
 */
package de.meldalio.mesh.business.command.backend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfOverviewCoverParams;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.BitmapCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.command.local.CleaningCommandGetShelfDeliverables;

import java.util.ArrayList;
import java.util.List;

public class CleaningCommandGetShelfCover implements CleaningCommand<Bitmap> {

	private static final int SHELF_TYPE_MUSIC = 1;
	private static final int SHELF_TYPE_VIDEO = 2;
	private static final int SHELF_TYPE_BOOK = 4;

	private static final String CACHE_KEY_EXTENSION_Cover_Collage = "_CoverImageCollage";
	private static final String CACHE_KEY_EXTENSION = "_CoverImage";

	/**
	 * Shared cache in which loaded covers are stored under the book URI plus CACHE_KEY_EXTENSION,
	 * so later collages reuse them.
	 */
	BitmapCache bitmapCache = BitmapCache.getInstance();
	private ShelfOverviewCoverParams coverParams;
	private int defaultCoverId;

	private int type;
	private Shelf shelf;
	
	public final static int COVER_ROWS = 2;
	public final static int COVER_COLUMNS = 2;	
	public final static int TOTAL_TILES = COVER_ROWS * COVER_COLUMNS;
	private Bitmap.Config bitmapConfig;

	public CleaningCommandGetShelfCover(ShelfOverviewCoverParams coverParams, int defaultCoverId) {

		this.coverParams = coverParams;
		// Without a config in the params RGB_565 is kept, while the collage itself is always
		// created as ARGB_8888.
		if(coverParams.config != null){
			this.bitmapConfig = coverParams.config;
		}else{
			this.bitmapConfig = Bitmap.Config.RGB_565;
		}
		this.defaultCoverId = defaultCoverId;
	}

	private void addBitmapToCache(Bitmap bitmap, String key) {
		// Null bitmaps are not cached, so a failed load is attempted again on the next run.
		if (bitmap != null) {
			bitmapCache.put(key, new BitmapCacheValue(bitmap));
		}
	}

	@Override
	public void cleanupAndClose() {

	}

	private Bitmap createShelfImage(List<Bitmap> covers) {

		// Column, row and tile counters are 1-based; tileNumber ends drawing once TOTAL_TILES
		// tiles are done.
		int columnNumber = 1;
		int rowNumber = 1;
		int tileNumber = 1;
		
		final int singleCoverWidth = this.coverParams.width / COVER_COLUMNS;
		final int singleCoverHeight = this.coverParams.height / COVER_ROWS;
		
		// The canvas uses the size that includes spacing and is filled with spacingColor first, so
		// the gaps between tiles show that colour.
		Bitmap result = Bitmap.createBitmap(coverParams.getWidthWithSpacing(),coverParams.getHeightWithSpacing(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(coverParams.spacingColor);

		Rect dest = new Rect(0, 0, singleCoverWidth, singleCoverHeight);
		for (Bitmap cover : covers) {

			if (cover == null) {

				// missing covers are replaced by the default cover
				Bitmap replacement = BitmapFactory.decodeResource(Globals.getApplicationContext().getResources(), defaultCoverId);							
				// Worked example with width 200, height 300 and spacing 4: each tile is 100×150,
				// and the second tile (column 2, row 1) gets left 100, top 0 and dest (104, 4,
				// 200, 150). Only the left and top edges are inset by the spacing.
				int left = (columnNumber - 1) * singleCoverWidth;
				int top = (rowNumber - 1) * singleCoverHeight;
				dest.set(left + coverParams.spacing, top + coverParams.spacing, left + singleCoverWidth, top + singleCoverHeight);
				this.drawBitmap(canvas, replacement, dest);
				
			} else if (!cover.isRecycled()) {
				
				int left = (columnNumber - 1) * singleCoverWidth;
				int top = (rowNumber - 1) * singleCoverHeight;
				dest.set(left + coverParams.spacing, top + coverParams.spacing, left + singleCoverWidth, top + singleCoverHeight);
				this.drawBitmap(canvas, cover, dest);
			} else {
				// A recycled bitmap cannot be drawn, so it is skipped without advancing the
				// counters and the next cover takes its slot.
				continue;
			}
			
			if (tileNumber == TOTAL_TILES) {
				break;
			} else {
				tileNumber++;
			}

			// Columns fill from left to right; after the last column the row advances and the
			// column resets to 1.
			if (columnNumber == COVER_COLUMNS) {
				rowNumber++;
				columnNumber = 1;
			} else {
				columnNumber++;
			}
		}
		
		return result;
	}

	private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect dest) {
		
		// The whole source bitmap is scaled into dest, so covers of any aspect ratio are stretched
		// to the tile size.
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dest, new Paint());
	}

	@Override
	public Bitmap executeCommand() throws BackendException {

		List<Bitmap> coverImageList = new ArrayList<Bitmap>();
		List<String> bookUriList;
		Bitmap bitmap;

		switch (type) {
		
		case SHELF_TYPE_BOOK:
			bookUriList = getShelfBooks(shelf);
			for (String bookUri : bookUriList) {
				// Resetting bitmap on each round means a BackendException leaves null in the list,
				// which createShelfImage replaces with the default cover.
				bitmap = null;
				try {
					bitmap = getBitmapForBook(bookUri);
				} catch (BackendException be) {
					if(ApplicationProperties.isDebug()){
						Log.w(this.getClass().getSimpleName(), "No bitmap for book " + bookUri);	
					}					
				}
				coverImageList.add(bitmap);
				// At most TOTAL_TILES entries are collected, so no more than four covers are
				// requested.
				if (coverImageList.size() == TOTAL_TILES) {
					break;
				}
			}
			break;
		}

		return createShelfImage(coverImageList);
	}

	private Bitmap getBitmapForBook(String bookUri) throws BackendException {

		String key;
		Bitmap bitmap = null;
		// A null URI yields null without touching the cache or the network.
		if (bookUri != null) {
			key = bookUri + CACHE_KEY_EXTENSION;
			ImageCacheValue<Bitmap> value = bitmapCache.get(key);
			if (value == null) {
				CleaningCommandRequestBitmap command = new CleaningCommandRequestBitmap(TokenManager.getInstance(), bookUri);
				bitmap = command.executeCommand();
				this.addBitmapToCache(bitmap, key);
			} else {
				bitmap = value.getValue();
			}
		}

		return bitmap;
	}

	private List<String> getShelfBooks(Shelf shelf) {

		List<BeanDeliverable> beanDeliverableList = new ArrayList<BeanDeliverable>();
		List<String> urlList = new ArrayList<String>();
		String coverUrl;
		
		CleaningCommandGetShelfDeliverables commandGetShelfDeliverables = new CleaningCommandGetShelfDeliverables(
				shelf, Shelf.getContentCategoryForShelfType(shelf.getType()),OrderBy.RECENT);
		try {
			// If fetching the deliverables fails, the error is logged and the list stays empty,
			// which gives a collage in the spacing colour only.
			beanDeliverableList = commandGetShelfDeliverables.executeCommand();
		} catch (BackendException e) {
			Logger.e("", e);
		}

		for (BeanDeliverable beanDeliverable : beanDeliverableList) {

			// The scaled cover URL is preferred and the front cover URL is the fallback;
			// deliverables whose URL is null or empty add no entry.
			coverUrl = beanDeliverable.getScaledcoverUrl();
			if (coverUrl == null) {
				coverUrl = beanDeliverable.getFrontcoverUrl();
			}

			if (coverUrl != null && !"".equals(coverUrl)) {
				coverUrl = Utils.createSizeParameterEnhancedUrl(beanDeliverable.getPublishingType(), coverUrl);
				urlList.add(coverUrl);
			}
		}

		return urlList;
	}

	public void initForBooks(Shelf shelf) {
		this.shelf = shelf;
		type = SHELF_TYPE_BOOK;
	}	
}
