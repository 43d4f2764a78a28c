/*
 * Converts a page dimensions cursor into a map from page number to PageDimension, reading each
 * column by name.
 */
package de.meldalio.epub.persistence.util;

import android.database.Cursor;

import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.persistence.cachedb.TablePageDimensions;

import java.util.HashMap;
import java.util.Map;

public class HelperCursorToBean {

        public static Map<Double, PageDimension> pageDimensionsMapFrom(Cursor cursor) {
                // Stays null for a null or empty cursor, so callers must check for null rather
                // than for an empty map.
                Map<Double, PageDimension> dimensionMap = null;

                if (cursor != null && cursor.moveToFirst()) { // ensure not null && not empty
                        int size = cursor.getCount();
                        dimensionMap = new HashMap<Double, PageDimension>(size);

                        int pageNumberIdx = cursor.getColumnIndex(TablePageDimensions.PAGE_NUMBER);
                        int widthIdx = cursor.getColumnIndex(TablePageDimensions.WIDTH);
                        int heightIdx = cursor.getColumnIndex(TablePageDimensions.HEIGHT);

                        while (!cursor.isAfterLast()) {
                                // The page number column is INTEGER but is read as a double, so
                                // page 5 becomes the key 5.0.
                                Double pageNumber = cursor.getDouble(pageNumberIdx);
                                double width = cursor.getDouble(widthIdx);
                                double height = cursor.getDouble(heightIdx);

                                PageDimension dims = new PageDimension(pageNumber, width, height);

                                // A repeated page number would replace the earlier entry. The
                                // cursor is left open for the caller to close.
                                dimensionMap.put(pageNumber, dims);

                                cursor.moveToNext();
                        }
                }

                return dimensionMap;
        }


}
