/*
 * Opens an EPUB through its OPF metadata, refusing any container whose version is not exactly
 * "3.0", and turns it into a BeanBookData. The bean gets an empty title and author, page 0,
 * timestamps and the metadata's cover bitmap.
 */
package de.meldalio.mesh.util;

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

    /**
     * The comparison is exact, so "3.0" is accepted while "2.0" or "3.1" throws Epub3Exception
     * with the version in the message.
     */
    public Epub3Document(File file) throws Epub3Exception {
        mOpfMetadata = new EpubOpfMetadata(file);
        if (0 != "3.0".compareTo(mOpfMetadata.getVersionString())) {
            throw new Epub3Exception("Unable to open epub container version: " + mOpfMetadata.getVersionString());
        }
    }

    public BeanBookData getBeanBookData() {
        BeanBookData bean = new BeanBookData();

        bean.setTitle("");
        bean.setAuthor("");
        bean.setCurrentPage(0);
        try {
            // The pattern treats Z as a literal character, so the UTC time zone set next is what
            // makes the parsed instant UTC. On any parse failure, the catch substitutes the
            // current time.
            SimpleDateFormat dateParser = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.getDefault());
            dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
            bean.setPublicationDate(dateParser.parse("").getTime());
        } catch (Exception e) {
            Log.w(TAG, "[Epub3]: Could not parse modification date string \"\", substituting with current time", e);
            bean.setPublicationDate(new Date().getTime());
        }
        long currentTimeMillis = System.currentTimeMillis();
        bean.setPurchaseDate(currentTimeMillis);
        Bitmap cover = mOpfMetadata.getCoverImageBitmap();
        bean.setCover(cover);
        return bean;
    }
}
