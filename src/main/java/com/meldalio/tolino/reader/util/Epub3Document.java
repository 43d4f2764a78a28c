/*
 * Opens a book file as an EPUB 3 container by reading its OPF metadata, and builds a BeanBookData
 * record that carries the cover image. Construction fails for any other package version, so every
 * instance holds metadata from a "3.0" package.
 */
package com.meldalio.tolino.reader.util;

import android.graphics.Bitmap;
import android.util.Log;

import de.meldalio.epub.beans.BeanBookData;
import de.meldalio.mesh.business.exceptions.Epub3Exception;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Epub3Document {
	private static final String TAG = Epub3Document.class.getSimpleName();
	private Package mPackage = null;
	private EpubOpfMetadata mOpfMetadata = null;

	public Epub3Document(final File file) throws Epub3Exception {
		mOpfMetadata = new EpubOpfMetadata(file);
		// Requires an exact string match. "3", "3.0.1" and the "?" left by an unreadable OPF all
		// raise Epub3Exception.
		if ("3.0".compareTo(mOpfMetadata.getVersionString()) != 0) {
			throw new Epub3Exception("Unable to open epub container version: " + mOpfMetadata.getVersionString());
		}
	}

	public BeanBookData getBeanBookData() {
		final BeanBookData book = new BeanBookData();

		book.setTitle("");
		book.setAuthor("");
		book.setCurrentPage(0);

		try {
			final SimpleDateFormat modificationFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			modificationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			book.setPublicationDate(modificationFormat.parse("").getTime());
		} catch (final Exception e) {
			Log.w(TAG, "[Epub3]: Could not parse modification date string \"" + "" + "\", substituting with current time", e);
			book.setPublicationDate(new Date().getTime());
		}

		// The purchase date is the moment this record is built, not a value read from the book.
		long purchaseDate = System.currentTimeMillis();
		book.setPurchaseDate(purchaseDate);

		final Bitmap bitmap = mOpfMetadata.getCoverImageBitmap();
		book.setCover(bitmap);
		return book;
	}
}
