/*
 * Gives a reader document a per-page size table that is loaded from the cache database when
 * possible. Otherwise the sizes are measured through the native wrapper and then written back to
 * the database. Each successful open call first collects page dimensions and then generates the
 * table of contents, in that order. The collected map is kept in a field that getPageDimension
 * reads. Database access is keyed by pkContent, and a value of -1 turns off both the read and the
 * write, so the dimensions are then measured anew on every open.
 */
package de.meldalio.epub.dom.rmsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.persistence.cachedb.DbHelper;
import de.meldalio.epub.persistence.cachedb.TablePageDimensions;
import de.meldalio.epub.persistence.util.HelperCursorToBean;
import de.meldalio.epub.util.Globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RMDocument whose page dimensions are cached in the DB, keyed by the
 * content's primary key.
 */
public class RMStaticDocument extends RMDocument {
	private static final String LOG_TAG = RMStaticDocument.class.getSimpleName();

	/**
	 * Keyed by page number; it stays null until one of the open methods succeeds.
	 */
	private Map<Double, PageDimension> pageDimensions = null;

	/**
	 * Primary key of the content row; each DB method treats -1 as "no row" and skips its database
	 * work.
	 */
	private final long pkContent;

	public RMStaticDocument(String name, long pkContent) {
		this.setName(name);
		this.pkContent = pkContent;
	}

	private void collectPageDimensions() {
		this.pageDimensions = collectPageDimensionsFromDB();
		// An empty map counts as a cache miss just like null, so content with no cached rows is
		// measured again and stored.
		if (this.pageDimensions == null || this.pageDimensions.isEmpty()) {
			this.pageDimensions = collectPageDimensionsFromDocument();
			// after having collected the pageDimensions from the Doc write them
			// to DB:
			storePageDimensionsToDB();
		}
	}

	private Map<Double, PageDimension> collectPageDimensionsFromDB() {
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Collectioning page dimensions from DB...");
		}
		return getPageDimensions();
	}

	private Map<Double, PageDimension> collectPageDimensionsFromDocument() {
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Collections page dimensions...");
		}
		// The page count is a double and is floored, so 12.0 and 12.5 both give 12 slots, for
		// pages 0 to 11.
		final int pageCount = (int) Math.floor(this.getPageCount());
		PageDimension[] dimensions = new PageDimension[pageCount];
		HashMap<Double, PageDimension> pageDim = new HashMap<Double, PageDimension>(pageCount);
		for (int i = 0; i < pageCount; i++) {
			// Each slot is pre-filled with a zero-size object so the native call has instances to
			// work on.
			dimensions[i] = new PageDimension(i, 0D, 0D);
		}
		// The elements are read back only after this call, so whatever the native side sets on
		// them is what ends up in the map.
		RMSDKWrapper.getInstance().nativeGetAllPageDimensions(dimensions);
		for (int i = 0; i < dimensions.length; i++) {
			PageDimension pd = dimensions[i];
			// Keys come from each element's page number as it stands after the native call; two
			// elements with the same number would leave only the later one.
			pageDim.put(pd.getPageNumber(), pd);
		}
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Collections page dimensions done!");
		}
		return pageDim;
	}

	private List<ContentValues> convertMapToPageDimensionCv(Map<Double, PageDimension> pageDimensions) {
		List<ContentValues> contentValueList = null;
		// Returns null rather than an empty list for these cases, and storePageDimensionsToDB logs
		// that as an encoding error.
		if (pageDimensions == null || pageDimensions.isEmpty() || pkContent == -1L) {
			contentValueList = null;
		} else {
			contentValueList = new ArrayList<ContentValues>();
			for (Map.Entry<Double, PageDimension> entry : pageDimensions.entrySet()) {
				PageDimension dim = entry.getValue();
				ContentValues contentValues = new ContentValues();
				contentValues.put(TablePageDimensions.FKEY_CONTENT, this.pkContent);
				contentValues.put(TablePageDimensions.PAGE_NUMBER, dim.getPageNumber());
				contentValues.put(TablePageDimensions.WIDTH, dim.getWidth());
				contentValues.put(TablePageDimensions.HEIGHT, dim.getHeight());
				contentValueList.add(contentValues);
			}
		}
		return contentValueList;
	}

	@Override
	public PageDimension getPageDimension(double pageNumber) {
		// Lookup needs an exact double key match; a page number not in the map yields null.
		return this.pageDimensions.get(pageNumber);
	}

	private Map<Double, PageDimension> getPageDimensions() {
		// Returning null here makes collectPageDimensions fall back to measuring the document.
		if (this.pkContent == -1L) {
			return null;
		}

		Map<Double, PageDimension> pageDimensions = null;
		Cursor cursor = null;
		try {
			cursor = DbHelper.getInstance().selectPageDimensions(this.pkContent);
			// An empty cursor leaves the result null, which the caller treats as a miss.
			if (cursor != null && cursor.getCount() != 0) {
				pageDimensions = HelperCursorToBean.pageDimensionsMapFrom(cursor);
			}
		} finally {
			// Closed in the finally block so the cursor is released even if the conversion throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return pageDimensions;
	}

	private void initializePageDimensionsAndToc() {
		this.collectPageDimensions();
		this.generateAndStoreTocIfNotInDb(pkContent);
	}

	@Override
	public boolean open(String fileUri, String password, boolean replacePaperBackground, String style, boolean isNeccessaryForNav)
			throws IOException {
		// Dimension and table-of-contents work only runs after the superclass open returns true; a
		// false result is passed through and the map is left as it was.
		if (super.open(fileUri, password, replacePaperBackground, style, isNeccessaryForNav)) {
			this.initializePageDimensionsAndToc();
			return true;
		}
		return false;
	}

	@Override
	public boolean open(String fileUri, String keyId, String encryptedKey, boolean replacePaperBackground, String style,
			boolean isNeccessaryForNav) throws IOException {
		if (super.open(fileUri, keyId, encryptedKey, replacePaperBackground, style, isNeccessaryForNav)) {
			this.initializePageDimensionsAndToc();
			return true;
		}
		return false;
	}

	private void storePageDimensionsToDB() {
		if (pageDimensions == null || pageDimensions.isEmpty() || pkContent == -1L) {
			return;
		}
		List<ContentValues> contentValueList = convertMapToPageDimensionCv(this.pageDimensions);
		if (contentValueList == null) {
			Log.e(LOG_TAG, "Could not encode page dimensions!");
		} else {
			DbHelper dbHelper = DbHelper.getInstance();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Old rows for this content are deleted before the inserts, inside one transaction, so
			// a rewrite replaces the cached rows instead of adding duplicates.
			db.beginTransaction();
			dbHelper.deletePageDimensions(pkContent);
			for (ContentValues contentValues : contentValueList) {
				db.insert(TablePageDimensions.TABLE_NAME, "null", contentValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
}
