package de.meldalio.mesh.persistence.utils;

import android.content.Context;
import android.database.Cursor;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.model.PublishingType;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanCollections;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.beans.BeanOfflineEdata;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BeanRecommendation;
import de.meldalio.mesh.beans.BeanResellerAssociation;
import de.meldalio.mesh.beans.BeanResellerInformation;
import de.meldalio.mesh.beans.BeanSearchResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to convert a cursor to a bean
 */
public class HelperCursorToBean {

    /**
     * Returns the ReseallerAssociations from an database cursor
     *
     * @param cursor
     * @return
     */
    public static List<BeanResellerAssociation> associationsFrom(Cursor cursor) {
        List<BeanResellerAssociation> resellerAssociations = new ArrayList<BeanResellerAssociation>();

        int indexID = cursor.getColumnIndex("_id");
        int indexDeliverableID = cursor.getColumnIndex("deliverableId");
        int indexResellerID = cursor.getColumnIndex("resellerId");

        // Column indices are taken once before the loop. The cursor is closed even when empty, and
        // the returned list then has no entries.
        if (cursor.moveToFirst()) {
            do {
                BeanResellerAssociation resellerAssociation = new BeanResellerAssociation();
                resellerAssociation.setAssociationId(cursor.getInt(indexID));
                resellerAssociation.setDeliverableId(cursor.getString(indexDeliverableID));
                resellerAssociation.setResellerId(cursor.getInt(indexResellerID));
                resellerAssociations.add(resellerAssociation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return resellerAssociations;
    }

    /**
     * Creates an author object from the current row of the cursor.
     *
     * @param cursor
     * @return the author
     */
    public static BeanAuthor authorFrom(@NonNull Cursor cursor) {
        // Reads only the current row and never moves the cursor. Columns not present are left at
        // the bean's defaults.
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanAuthor author = new BeanAuthor();

        int index = cursor.getColumnIndex("_id");
        if (index != -1) {
            author.setPrimaryKey(cursor.getLong(index));
        }
        
        index = cursor.getColumnIndex("name");
        if (index != -1) {
            author.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("firstname");
        if (index != -1) {
            author.setFirstname(cursor.getString(index));
        }

        index = cursor.getColumnIndex("lastname");
        if (index != -1) {
            author.setLastname(cursor.getString(index));
        }

        index = cursor.getColumnIndex("biography");
        if (index != -1) {
            author.setBiography(cursor.getString(index));
        }

        return author;
    }

    /**
     * Gets a list of authors from a cursor. Goes through all the rows. <br>
     * Uses the  {@link #authorFrom(android.database.Cursor)} method.<br>
     * Do not close the cursor.
     *
     * @param cursor to traverse through
     * @return list of authors
     */
    public static List<BeanAuthor> authorsFrom(@NonNull Cursor cursor) {
        List<BeanAuthor> authors = new ArrayList<BeanAuthor>();

        if (cursor.moveToFirst()) {
            do {
                BeanAuthor author = HelperCursorToBean.authorFrom(cursor);
                // Rows where arePropertiesSet returns false are not added. This method leaves the
                // cursor open.
                if (author.arePropertiesSet())
                    authors.add(author);
            } while (cursor.moveToNext());
        }

        return authors;
    }

    /**
     * Creates a BeanCollections object with the values from the current row of the cursor.
     *
     * @param cursor
     * @return
     */
    public static BeanCollections collectionFrom(@NonNull Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanCollections collection = new BeanCollections();

        // Reads only the current row, and missing columns are skipped. "countDeliverables" is
        // usually a computed column of the query rather than a stored one.
        int index = cursor.getColumnIndex("_id");
        if (index != -1) {
            collection.setPrimaryKey(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("collectionName");
        if (index != -1) {
            collection.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("lastModified");
        if (index != -1) {
            collection.setLastModified(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("countDeliverables");
        if (index != -1) {
            collection.setItemCount(cursor.getInt(index));
        }
        return collection;
    }

    /**
     * Goes through all the rows of the given cursor and creates a BeanCollections object.<br>
     * Uses HelperCursorToBean.collectionFrom;
     *
     * @param cursor to retrieve data from
     * @return
     */
    public static List<BeanCollections> collectionsFrom(@NonNull Cursor cursor) {

        List<BeanCollections> collections = new ArrayList<BeanCollections>();

        // Every row becomes a collection, and the cursor is left open for the caller.
        if (cursor.moveToFirst()) {
            do {
                BeanCollections collection = HelperCursorToBean.collectionFrom(cursor);
                collections.add(collection);
            } while (cursor.moveToNext());
        }

        return collections;
    }

    /**
     * Creates a List of coments from a given cursor.
     *
     * @param context
     * @param cursor  containing the data, will be closed after creating the comments
     * @param commentDefaultName name prefix used for comments without a title
     * @return List of Comment beans
     */
    public static List<BeanComment> commentListFrom(Context context, Cursor cursor, String commentDefaultName) {
        List<BeanComment> comments = new ArrayList<BeanComment>();

        if (cursor != null) {
            int idxID = cursor.getColumnIndex("_id");
            int idxDeliverable = cursor.getColumnIndex("deliverableId");
            int idxFkeyDeliverable = cursor.getColumnIndex("fkey_deliverable");
            int idxStart = cursor.getColumnIndex("rmsdkPosition");
            int idxEnd = cursor.getColumnIndex("endPosition");
            int idxTitle = cursor.getColumnIndex("markerTitle");
            int idxComment = cursor.getColumnIndex("markerComment");
            int idxBookmarkText = cursor.getColumnIndex("markedBookText");
            int idxColor = cursor.getColumnIndex("markerColor");
            int idxLastEdited = cursor.getColumnIndex("lastEdited");
            int idxSectionNumber = cursor.getColumnIndex("markerSection");

            String name;
            String start;
            String end;
            String markerComment;
            int color;
            // Counts every row, titled or not, starting at 1. With rows titled, untitled, untitled
            // and a default name "Note", the untitled ones become "Note 2" and "Note 3".
            int moveCounter = 1;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // name
                name = cursor.getString(idxTitle);
                // A null title, the literal text "null" and an empty string all count as missing.
                if (name == null || "null".equals(name) || name.length() == 0)
                    name = commentDefaultName + " " + moveCounter;

                // Create a bean comment item
                BeanComment comment = new BeanComment(name);
                comment.setPrimaryKey(cursor.getLong(idxID));
                comment.setDeliverablePrimaryKey(cursor.getLong(idxFkeyDeliverable));
                comment.setDeliverableId(cursor.getString(idxDeliverable));

                // range
                start = cursor.getString(idxStart);
                end = cursor.getString(idxEnd);
                comment.setRange(start, end);

                // comment
                markerComment = cursor.getString(idxComment);
                // A stored literal "null" is treated as no comment. An empty string is kept as is.
                if ("null".equals(markerComment))
                    markerComment = null;
                comment.setMarkerComment(markerComment);

                // marked text
                comment.setMarkedBookText(cursor.getString(idxBookmarkText));

                // color
                color = cursor.getInt(idxColor);
                comment.setMarkerColor(BeanComment.CommentColor.getById(color));

                // last edited
                comment.setLastEdited(cursor.getLong(idxLastEdited));

                // marker section
                comment.setMarkerSection(cursor.getString(idxSectionNumber));

                comments.add(comment);
                moveCounter++;
            }

            // The cursor is closed only when it was non-null. A null cursor gives an empty list.
            cursor.close();

        }

        return comments;
    }

    /**
     * Spread out a given cursor. Goes through each row and creates a new BeanDeliverable by calling {@link #deliverableFrom(android.database.Cursor)}.
     * The newly created Bean will be added to the resulting list.
     *
     * @param cursor to traverse through, will be closed finally
     * @return a list of BeanDeliverable objects
     */
    public static List<BeanDeliverable> deliverablesFrom(@NonNull Cursor cursor) {
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();

        // The cursor is closed after the loop, including when it is empty.
        if (cursor.moveToFirst()) {
            do {
                deliverables.add(HelperCursorToBean.deliverableFrom(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return deliverables;
    }

    /**
     * Spread out a given cursor. Goes through each row and creates a new BeanDeliverable by calling {@link #deliverableFrom(android.database.Cursor)}.
     * The newly created Bean will be added to the resulting list.
     *
     * @param cursor                         to traverse through, will be closed finally
     * @param pkDeliverableOfLastReading will be needed to @code setCurrentReading in the case the Pk matches to a element in the cursor
     * @return a list of BeanDeliverable objects
     */
    public static List<BeanDeliverable> deliverablesFrom(@NonNull Cursor cursor, long pkDeliverableOfLastReading) {
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();

        if (cursor.moveToFirst()) {
            do {
                // Every row whose primary key equals pkDeliverableOfLastReading is flagged. If
                // none match, no deliverable is flagged.
                BeanDeliverable deliverable = HelperCursorToBean.deliverableFrom(cursor);
                // set last current reading
                if (deliverable.getPrimaryKey() == pkDeliverableOfLastReading)
                    deliverable.setCurrenReading(true);
                deliverables.add(deliverable);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return deliverables;
    }

    /**
     * Will return a List over all the Deliverables in the cursor. <br>
     * Sets the current authors; rows with the same primary key are merged into one deliverable.<br>
     * The method {@link #deliverablesFrom(android.database.Cursor)} ignores the hierachie of objects at all
     *
     * @param cursor
     * @param pkDeliverableOfLastReading will be needed to @code setCurrentReading in the case the Pk matches to a element in the cursor
     * @return
     */
    public static List<BeanDeliverable> deliverablesAndAuthorsFromDirty(
            @NonNull Cursor cursor,
            long pkDeliverableOfLastReading) {

        // LinkedHashMap keeps the deliverables in the order their first row appears, and the
        // returned list keeps the same order.
        Map<Long, BeanDeliverable> mapDeliverables = new LinkedHashMap<Long, BeanDeliverable>();
        // -2 means "not looked up yet". The lookup happens on the first row only, and -1 is kept
        // as getColumnIndex's "column missing".
        int idxAuthorsPkDeliverable = -2;
        BeanDeliverable deliverable;
        BeanAuthor author;
        Long deliverablePK;
        if (cursor.moveToFirst()) {
            do {
                if (idxAuthorsPkDeliverable == -2)
                    idxAuthorsPkDeliverable = cursor.getColumnIndex("_id");

                // Without an "_id" column no row can be keyed, so the result is an empty list.
                if (idxAuthorsPkDeliverable != -1) {
                    author = authorFrom(cursor);
                    // In this joined row "_id" is the deliverable's key, so the key authorFrom
                    // read does not belong to the author and is reset to -1.
                    author.setPrimaryKey(-1);

                    deliverablePK = cursor.getLong(idxAuthorsPkDeliverable);
                    // Only the first row of a deliverable builds the bean and checks the
                    // last-reading key. Later rows with the same key only add their author, so for
                    // example three rows for key 7 yield one deliverable with up to three authors.
                    // The cursor is left open.
                    if (mapDeliverables.containsKey(deliverablePK)) {
                        if (author.arePropertiesSet())
                            mapDeliverables.get(deliverablePK).addAuthor(author);
                    } else {
                        deliverable = HelperCursorToBean.deliverableFrom(cursor);

                        // set last current reading
                        if (deliverable.getPrimaryKey() == pkDeliverableOfLastReading)
                            deliverable.setCurrenReading(true);

                        if (author.arePropertiesSet())
                            deliverable.addAuthor(author);

                        // add to map
                        mapDeliverables.put(deliverable.getPrimaryKey(), deliverable);
                    }
                }
            } while (cursor.moveToNext());
        }

        // return as list
        return new ArrayList<BeanDeliverable>(mapDeliverables.values());
    }

    /**
     * Creates a BeanDeliverable object from the current row of the given cursor. <br>
     * Columns missing in the cursor are skipped.
     *
     * @param cursor to read data
     * @return a populated BeanDeliverable
     */
    public static BeanDeliverable deliverableFrom(@NonNull Cursor cursor) {

        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanDeliverable beanDeliverable = new BeanDeliverable();

        int i = cursor.getColumnIndex("deliverableId");
        if (i != -1) {
            beanDeliverable.setDeliverableId(cursor.getString(i));
        }

        i = cursor.getColumnIndex("title");
        if (i != -1) {
            beanDeliverable.setTitle(cursor.getString(i));
        }

        i = cursor.getColumnIndex("contentFormat");
        if (i != -1) {
            beanDeliverable.setType(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("bookmarkPosition");
        if (i != -1) {
            beanDeliverable.setBookmarkPosition(cursor.getString(i));
        }

        i = cursor.getColumnIndex("lastReadingDate");
        if (i != -1) {
            beanDeliverable.setLastReadDate(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("purchaseDate");
        if (i != -1) {
            beanDeliverable.setPurchaseDate(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("publishingDate");
        if (i != -1) {
            beanDeliverable.setPublicationDate(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("isContentEncrypted");
        if (i != -1) {
            // Only the value 1 counts as true. Any other number, including 2 or -1, gives false.
            // The same rule applies to hidden, defaultCover, coverNeedsSync and demoContent.
            boolean isEncrypted = (cursor.getInt(i) == 1) ? true : false;
            beanDeliverable.setContentEncrypted(isEncrypted);
        }

        i = cursor.getColumnIndex("scaledCoverUrl");
        if (i != -1) {
            beanDeliverable.setScaledcoverUrl(cursor.getString(i));
        }

        i = cursor.getColumnIndex("frontCoverUrl");
        if (i != -1) {
            beanDeliverable.setFrontcoverUrl(cursor.getString(i));
        }

        i = cursor.getColumnIndex("backCoverUrl");
        if (i != -1) {
            beanDeliverable.setBackcoverUrl(cursor.getString(i));
        }

        i = cursor.getColumnIndex("contentPath");
        if (i != -1) {
            beanDeliverable.setContentPath(cursor.getString(i));
        }

        i = cursor.getColumnIndex("publishingId");
        if (i != -1) {
            beanDeliverable.setPublishingId(cursor.getString(i));
        }

        i = cursor.getColumnIndex("fkeyPublishing");
        if (i != -1) {
            beanDeliverable.setFKeyPublishing(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("_id");
        if (i != -1) {
            beanDeliverable.setPrimaryKey(cursor.getLong(i));
        }

        // "type" is the publishing type, while "contentFormat" above fills setType. The two must
        // not be swapped.
        i = cursor.getColumnIndex("type");
        if (i != -1) {
            int type = cursor.getInt(i);
            beanDeliverable.setPublishingType(PublishingType.fromInt(type));
        }

        i = cursor.getColumnIndex("numberOfPublishingChildren");
        if (i != -1) {
            int numberOfElements = cursor.getInt(i);
            beanDeliverable.setNumberOfPublishingElements(numberOfElements);
        }

        i = cursor.getColumnIndex("pkOfflineEdata");
        if (i != -1) {
            long pk = cursor.getLong(i);
            // A key of 0 is taken as "no offline edata" and is not set, since a SQL NULL also
            // reads back as 0 through getLong.
            if (pk != 0) {
                beanDeliverable.setOfflineEdataPrimaryKey(pk);
            }
        }

        i = cursor.getColumnIndex("fontSize");
        if (i != -1) {
            beanDeliverable.setPreferredFontSize(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("fontType");
        if (i != -1) {
            beanDeliverable.setPreferredFontType(cursor.getString(i));
        }

        i = cursor.getColumnIndex("pageCount");
        if (i != -1) {
            beanDeliverable.setPageCount(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("currentPage");
        if (i != -1) {
            beanDeliverable.setCurrentPage(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("hidden");
        if (i != -1) {
            boolean hidden = intToBoolean(cursor.getInt(i));
            beanDeliverable.setHidden(hidden);
        }

        i = cursor.getColumnIndex("contentChecksum");
        if (i != -1) {
            beanDeliverable.setContentChecksum(cursor.getString(i));
        }

        i = cursor.getColumnIndex("defaultCover");
        if (i != -1) {
            beanDeliverable.setDefaultCover(cursor.getInt(i) == 1);
        }

        i = cursor.getColumnIndex("coverNeedsSync");
        if (i != -1) {
            beanDeliverable.setCoverNeedsSync(cursor.getInt(i) == 1);
        }

        i = cursor.getColumnIndex("zoomLevel");
        if (i != -1) {
            beanDeliverable.setZoomLevel(cursor.getInt(i));
        }

        i = cursor.getColumnIndex("coverLastModified");
        if (i != -1) {
            beanDeliverable.setCoverLastModified(cursor.getLong(i));
        }

        i = cursor.getColumnIndex("demoContent");
        if (i != -1) {
            beanDeliverable.setDemoContent(cursor.getInt(i) == 1);
        }

        return beanDeliverable;
    }

    /**
     * Create a List of DogEarBeans from a given cursor
     *
     * @param context
     * @param cursor       must contain at least the rows: dogearid, fkey from deliverable and the table, position and name. If no name is given will automatically add a name
     * @param dogearDefaultName
     * @return a list of dogears (empty list if the cursor is null)
     */
    public static List<BeanDogear> dogearsListFrom(Context context, Cursor cursor, String dogearDefaultName) {
        List<BeanDogear> dogears = new ArrayList<BeanDogear>();

        if (cursor != null) {
            int idxID = cursor.getColumnIndex("_id");
            int idxDeliverable = cursor.getColumnIndex("deliverableId");
            int idxDeliverablePK = cursor.getColumnIndex("fkey_deliverable");
            int idxPosition = cursor.getColumnIndex("position");
            int idxName = cursor.getColumnIndex("name");
            int idxSectionNumber = cursor.getColumnIndex("sectionNumber");
            int idxIndex = cursor.getColumnIndex("indexDogear");

            String name;

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Create a bean for the dogear
                BeanDogear dogear = new BeanDogear();

                dogear.setPrimaryKey(cursor.getLong(idxID));
                dogear.setDeliverablePrimaryKey(cursor.getLong(idxDeliverablePK));
                dogear.setDeliverableId(cursor.getString(idxDeliverable));
                dogear.setPosition(cursor.getString(idxPosition));
                dogear.setIndex(cursor.getInt(idxIndex));

                name = cursor.getString(idxName);
                // The fallback name uses the dogear's stored index, not its row position. A dogear
                // with index 4 and default "Dogear" becomes "Dogear 4".
                if (name == null || "".equals(name) || "null".equals(name)) {
                    name = dogearDefaultName + " " + dogear.getIndex();
                }
                dogear.setName(name);

                dogear.setSectionNumber(cursor.getInt(idxSectionNumber));

                // Add to list
                dogears.add(dogear);
            }
        }

        // Unlike commentListFrom, this method leaves the cursor open for the caller to close.
        return dogears;
    }

    /**
     * Returns the downloadinfos from an database cursor
     *
     * @param cursor
     * @return
     */
    public static List<BeanDownloadInfo> downloadInfosFrom(@NonNull Cursor cursor) {

        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        List<BeanDownloadInfo> downloadInfos = new ArrayList<BeanDownloadInfo>();
        // An empty cursor yields an empty list. A missing column throws IllegalArgumentException
        // from getColumnIndexOrThrow before the cursor is closed.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            BeanDownloadInfo downloadInfo = new BeanDownloadInfo();
            downloadInfo.setCf1(cursor.getString(cursor.getColumnIndexOrThrow("cf1")));
            downloadInfo.setCf2(cursor.getString(cursor.getColumnIndexOrThrow("cf2")));
            downloadInfo.setFKeyDeliverables(cursor.getString(cursor.getColumnIndexOrThrow("fkeyDeliverable")));
            downloadInfo.setPrimaryKey(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            downloadInfos.add(downloadInfo);
        }

        cursor.close();

        return downloadInfos;
    }

    /**
     * returns the ColumnIndex for the given column. The table prefix is not used.
     *
     * @param cursor
     * @param column
     * @param table
     * @return non-negative columnIndex or -1 if the columnName does not exist
     */
    private static int getIndex(Cursor cursor, String column, String table) {
        // Only the bare column name is looked up. This path runs when the first column name has no
        // dot.
        int index = cursor.getColumnIndex(column);

        return index;
    }

    private static boolean intToBoolean(int value) {
        return value == 1 ? true : false;
    }

    /**
     * @param data
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private static Object unserialize(byte[] data) throws IOException,
            ClassNotFoundException {
        // Reads exactly one serialized object from the array. Any bytes after it are ignored.
        ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(data));
        Object result = in.readObject();
        in.close();
        return result;
    }

    /**
     * Creates one BeanDeliverable (with its authors) per deliverable found in the cursor.<br>
     * Uses {@link #searchLocalContentResultFrom(android.database.Cursor)}.
     *
     * @param cursor
     * @return a List of deliverables found by the local search
     */
    public static List<BeanDeliverable> localContentSearchResultsFrom(@NonNull Cursor cursor) {
        List<BeanDeliverable> searchResults = new ArrayList<BeanDeliverable>();

        // Each call to searchLocalContentResultFrom leaves the cursor on the last row of the
        // deliverable it read, so moveToNext starts the next deliverable. Rows therefore have to
        // be ordered by deliverable "_id". The cursor is not closed here.
        if (cursor.moveToFirst()) {
            if (cursor.moveToFirst()) {
                do {
                    searchResults.add(searchLocalContentResultFrom(cursor));
                } while (cursor.moveToNext());
            }
        }

        return searchResults;
    }

    /**
     * Returns an Offline Edata bean from the cursor.<br>
     * Will return NULL if no entry was found.<br>
     * Will close cursor after processing.
     *
     * @param cursor
     * @return
     */
    public static BeanOfflineEdata offlineEdataFrom(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanOfflineEdata edata = null;

        // Only the first row is read. Further rows are ignored, and an empty cursor returns null.
        // The cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            edata = new BeanOfflineEdata();
            int index;

            index = cursor.getColumnIndex("_id");
            if (index != -1) {
                edata.setPkOfflineEdta(cursor.getLong(index));
            }

            index = cursor.getColumnIndex("fkeyDeliverable");
            if (index != -1) {
                edata.setFkDeliverable(cursor.getLong(index));
            }

            index = cursor.getColumnIndex("metadataChanged");
            if (index != -1) {

                int intMetadataChanged = cursor.getInt(index);
                // Any nonzero value means changed, unlike the "== 1" rule used for deliverables.
                if (intMetadataChanged == 0) {
                    edata.setMetadataChanged(false);
                } else {
                    edata.setMetadataChanged(true);
                }
            }
        }

        // closing the cursor after processing
        cursor.close();

        return edata;
    }

    public static BeanPublishing publishingFrom(Cursor cursor) {
        // Reads only the current row and neither moves nor closes the cursor. Columns missing from
        // the cursor leave the field at its default.
        BeanPublishing publishing = new BeanPublishing();
        int index;

        index = cursor.getColumnIndex("_id");
        if (index != -1) {
            publishing.setPrimaryKey(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("publishingId");
        if (index != -1) {
            publishing.setPublishingId(cursor.getString(index));
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            publishing.setTitle(cursor.getString(index));
        }

        index = cursor.getColumnIndex("type");
        if (index != -1) {
            int type = cursor.getInt(index);
            publishing.setType(PublishingType.fromInt(type));
        }

        index = cursor.getColumnIndex("lastBoughtDate");
        if (index != -1) {
            publishing.setLastBoughtDate(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("scaledCoverUrl");
        if (index != -1) {
            publishing.setScaledcoverUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("frontCoverUrl");
        if (index != -1) {
            publishing.setFrontcoverUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("backCoverUrl");
        if (index != -1) {
            publishing.setBackcoverUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("publisher");
        if (index != -1) {
            publishing.setPublisher(cursor.getString(index));
        }

        return publishing;
    }

    /**
     * Gets a list of publishings from a cursor. Goes through all the rows. <br>
     * Closes the cursor after processing.
     *
     * @param cursor to traverse through
     * @return list of publishings
     */
    public static List<BeanPublishing> publishingsFrom(@NonNull Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        List<BeanPublishing> list = new ArrayList<BeanPublishing>();
        while (!cursor.isAfterLast()) {
            BeanPublishing publishing = HelperCursorToBean.publishingFrom(cursor);
            list.add(publishing);
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the recommendations from the cursor, will close the cursor after processing
     *
     * @param cursor
     * @return
     */
    public static List<BeanRecommendation> recommendationsFrom(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        List<BeanRecommendation> recommendations = new ArrayList<BeanRecommendation>();

        // Column indices are looked up once, and only when there is at least one row. Missing
        // columns leave the field unset.
        if (cursor.moveToFirst()) {
            // get the cursors column indices
            int idxPrimaryKey = cursor.getColumnIndex("_id");
            int idxPublishingId = cursor.getColumnIndex("publishingId");
            int idxRelatedPublishingFKey = cursor.getColumnIndex("fkeyRelatedPublishing");
            int idxTitle = cursor.getColumnIndex("title");
            int idxDescription = cursor.getColumnIndex("description");
            int idxAuthor = cursor.getColumnIndex("author");
            int idxCoverUrl = cursor.getColumnIndex("frontCoverUrl");
            int idxShopUrl = cursor.getColumnIndex("shopUrl");

            // start deserialize
            do {
                BeanRecommendation recommendation = new BeanRecommendation();

                if (idxPrimaryKey != -1) {
                    recommendation.setPrimaryKey(cursor.getLong(idxPrimaryKey));
                }
                if (idxPublishingId != -1) {
                    recommendation.setPublishingId(cursor.getString(idxPublishingId));
                }
                if (idxRelatedPublishingFKey != -1) {
                    recommendation.setfKeyRelatedPublication(cursor.getLong(idxRelatedPublishingFKey));
                }
                if (idxTitle != -1) {
                    recommendation.setTitle(cursor.getString(idxTitle));
                }
                if (idxDescription != -1) {
                    recommendation.setDescription(cursor.getString(idxDescription));
                }
                if (idxAuthor != -1) {
                    recommendation.setAuthor(cursor.getString(idxAuthor));
                }
                if (idxCoverUrl != -1) {
                    recommendation.setCoverUrl(cursor.getString(idxCoverUrl));
                }
                if (idxShopUrl != -1) {
                    recommendation.setShopUrl(cursor.getString(idxShopUrl));
                }

                recommendations.add(recommendation);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recommendations;
    }

    /**
     * Returns the reseller information from the cursor, will close the cursor after processing
     *
     * @param cursor
     * @return
     */
    public static List<BeanResellerInformation> resellerDataListFrom(Cursor cursor) {
        List<BeanResellerInformation> resellerList = new ArrayList<BeanResellerInformation>();

        if (cursor.moveToFirst()) {
            do {
                //reseller id
                int idxResellerId = cursor.getColumnIndex("reseller_id");
                //reseller name
                int idxResellerName = cursor.getColumnIndex("reseller_name");
                //reseller logo
                int idxResellerIcon = cursor.getColumnIndex("reseller_logo");

                //reseller connection state
                int idxResellerConnected = cursor.getColumnIndex("reseller_connected");

                // The connection flag is true for any positive value, so both 1 and 2 mean
                // connected. The cursor is closed after the loop.
                BeanResellerInformation resellerInformation = new BeanResellerInformation();
                resellerInformation.setResellerId(cursor.getInt(idxResellerId));
                resellerInformation.setResellerName(cursor.getString(idxResellerName));
                resellerInformation.setResellerImageUrl(cursor.getString(idxResellerIcon));
                // true if reseller is already connected with the user otherwise false
                resellerInformation.setResellerIsConnected(cursor.getInt(idxResellerConnected) > 0);
                resellerList.add(resellerInformation);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return resellerList;
    }

    // SEARCH /////////////////////////////////////////////////////////

    /**
     * Will iterate over the cursor until the last row is reached or the current primary key of the deliverable has changed<br>
     * The cursor is left on the last row that belongs to the deliverable.
     *
     * @param cursor
     * @return a Deliverable with the primary key, id, title, content path, cover-images, type, publishing date, publishing type and authors
     */
    private static BeanDeliverable searchLocalContentResultFrom(@NonNull Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanDeliverable searchResult = new BeanDeliverable();
        int idx;
        // Stays 0 when the cursor has no "_id" column. The author loop then reads no author fields
        // and walks to the end of the cursor, so the whole cursor becomes one result.
        long primarykey = 0l;

        // primary key
        idx = cursor.getColumnIndex("_id");
        if (idx > -1) {
            searchResult.setPrimaryKey(cursor.getLong(idx));
            primarykey = cursor.getLong(idx);
        }

        // title
        idx = cursor.getColumnIndex("title");
        if (idx > -1) {
            searchResult.setTitle(cursor.getString(idx));
        }

        // content path
        idx = cursor.getColumnIndex("contentPath");
        if (idx > -1) {
            searchResult.setContentPath(cursor.getString(idx));
        }

        // front cover
        idx = cursor.getColumnIndex("frontCoverUrl");
        if (idx > -1) {
            searchResult.setFrontcoverUrl(cursor.getString(idx));
        }

        // scaled front cover
        idx = cursor.getColumnIndex("scaledCoverUrl");
        if (idx > -1) {
            searchResult.setScaledcoverUrl(cursor.getString(idx));
        }

        // ID
        idx = cursor.getColumnIndex("deliverableId");
        if (idx > -1) {
            searchResult.setDeliverableId(cursor.getString(idx));
        }

        // type
        idx = cursor.getColumnIndex("contentFormat");
        if (idx > -1) {
            searchResult.setType(cursor.getInt(idx));
        }

        // publishing date
        idx = cursor.getColumnIndex("publishingDate");
        if (idx > -1) {
            searchResult.setPublicationDate(cursor.getLong(idx));
        }

        // publishting type
        idx = cursor.getColumnIndex("type");
        if (idx > -1) {
            searchResult.setPublishingType(PublishingType.fromInt(cursor.getInt(idx)));
        }

        // author
        List<BeanAuthor> authors = new ArrayList<BeanAuthor>();
        // Consumes every consecutive row that carries this deliverable's "_id" and adds one author
        // per row. The first row always matches itself, so at least one author is added when "_id"
        // exists, even if its name fields are null. Rows of one deliverable must be adjacent, or
        // the deliverable is split into several results. After the loop the cursor is moved back
        // one row. A break leaves it on the first row of the next deliverable, and running past
        // the end leaves it after the last row. In both cases the step back puts it on this
        // deliverable's last row, so the caller's moveToNext lands on the next group.
        do {
            BeanAuthor author = new BeanAuthor();

            // primary key
            idx = cursor.getColumnIndex("_id");
            if (idx > -1) {
                long workingPrimaryKey = cursor.getLong(idx);
                // no more rows to read for the given Deliverable
                if (workingPrimaryKey != primarykey) {
                    // Stops at the first row of the following deliverable without reading it. That
                    // row is picked up by the next call.
                    break;
                }

                idx = cursor.getColumnIndex("name");
                if (idx > -1) {
                    author.setName(cursor.getString(idx));
                }
                idx = cursor.getColumnIndex("firstname");
                if (idx > -1) {
                    author.setFirstname(cursor.getString(idx));
                }
                idx = cursor.getColumnIndex("lastname");
                if (idx > -1) {
                    author.setLastname(cursor.getString(idx));
                }

                authors.add(author);
            }
        } while (cursor.moveToNext());
        // move one back to compensate cursor positioning
        cursor.moveToPrevious();

        searchResult.setAuthors(authors);

        return searchResult;
    }

    /**
     * Create one BeanSearchResult from the cursors current row. <br>
     * Works with column indices<br>
     *
     * @param cursor
     * @param indizes (deliverablePK, deliverableID, frontCover, scaledCover,
     *                title, subTitle, authorname, authorFirstName, authorLastName,
     *                publishingType, contentFormat)
     * @return
     */
    private static BeanSearchResult searchResultFrom(@NonNull Cursor cursor, int[] indizes) {

        if (cursor == null) {
            throw new IllegalArgumentException("Parameter cursor is not allowed to be null");
        }

        BeanSearchResult searchResult = new BeanSearchResult();

        // deliverable pk
        if (indizes[0] != -1) {
            searchResult.setDeliverablePrimaryKey(cursor.getLong(indizes[0]));
        }
        // deliverable ID
        if (indizes[1] != -1) {
            searchResult.setDeliverableId(cursor.getString(indizes[1]));
        }

        // front cover
        if (indizes[2] != -1) {
            searchResult.setFrontCoverImageUrl(cursor.getString(indizes[2]));
        }

        // scaled cover
        if (indizes[3] != -1) {
            searchResult.setScaledCoverImageUrl(cursor.getString(indizes[3]));
        }

        // title
        if (indizes[4] != -1) {
            String title = cursor.getString(indizes[4]);
            // The literal text "null" in these columns is turned into a real null, so it is never
            // shown as a title or name.
            if ("null".equals(title)) {
                searchResult.setTitle(null);
            } else {
                searchResult.setTitle(title);
            }
        }

        // subtitle
        if (indizes[5] != -1) {
            String subTitle = cursor.getString(indizes[5]);
            if ("null".equals(subTitle)) {
                searchResult.setSubTitle(null);
            } else {
                searchResult.setSubTitle(subTitle);
            }
        }

        // author
        if (indizes[6] != -1) {
            String authorName = cursor.getString(indizes[6]);
            if ("null".equals(authorName)) {
                searchResult.setAuthorName(null);
            } else {
                searchResult.setAuthorName(authorName);
            }
        }

        // author firstanme
        if (indizes[7] != -1) {
            String authorFirstName = cursor.getString(indizes[7]);
            if ("null".equals(authorFirstName)) {
                searchResult.setAuthorFirstName(null);
            } else {
                searchResult.setAuthorFirstName(authorFirstName);
            }
        }

        // author lastname
        if (indizes[8] != -1) {
            String authorLastName = cursor.getString(indizes[8]);
            if ("null".equals(authorLastName)) {
                searchResult.setAuthorLastName(null);
            } else {
                searchResult.setAuthorLastName(authorLastName);
            }
        }

        // publishing type
        if (indizes[9] != -1) {
            searchResult.setPublishingType(PublishingType.fromInt(cursor.getInt(indizes[9])));
        }

        // type
        if (indizes[10] != -1) {
            searchResult.setType(cursor.getInt(indizes[10]));
        }

        return searchResult;
    }

    /**
     * Will retrieve the column-indizes and traverses through the cursor creating beans
     *
     * @param cursor the cursor
     * @return List of BeanSearchResults
     */
    public static List<BeanSearchResult> searchResultsFrom(@NonNull Cursor cursor) {

        // final results
        List<BeanSearchResult> searchResults = new ArrayList<BeanSearchResult>();

        // Column indices are computed once for the whole cursor, since every row shares the same
        // layout. The cursor is not closed here.
        if (cursor.moveToFirst()) {
            // creat an array containing the position of the retrieved data-types
            int[] indizes = createColumnIndizes(cursor);

            // move to start for data retrieval
            if (cursor.moveToFirst()) {
                do {
                    searchResults.add(searchResultFrom(cursor, indizes));
                } while (cursor.moveToNext());
            }
        }
        return searchResults;
    }

    /**
     * Determines the column indices used by {@link #searchResultFrom(android.database.Cursor, int[])}.<br>
     * Uses fixed positions if the column names are qualified with a table prefix.
     *
     * @param cursor
     * @return int array in the order expected by searchResultFrom
     */
    private static int[] createColumnIndizes(Cursor cursor) {
        // Eleven slots, in the order searchResultFrom reads them. A slot holding -1 leaves that
        // field unset. The cursor needs at least one column, because the first name is inspected.
        int[] indizes = new int[11];
        String[] names = cursor.getColumnNames();
        // If the first column name has no dot, the columns are found by bare name. Any dot in the
        // first name switches to fixed positions for every field, so a query whose names are
        // qualified must list its columns in the order given below.
        if (names[0].indexOf(".") == -1) {
            // deliverable PK
            indizes[0] = getIndex(cursor, "_id", "d.");
            // deliverable ID
            indizes[1] = getIndex(cursor, "deliverableId", "d.");
            // front cover
            indizes[2] = getIndex(cursor, "frontCoverUrl", "d.");
            // scaled cover
            indizes[3] = getIndex(cursor, "scaledCoverUrl", "d.");
            // title
            indizes[4] = getIndex(cursor, "title", "d.");
            // subtitle
            indizes[5] = getIndex(cursor, "subtitle", "d.");
            // author
            indizes[6] = getIndex(cursor, "name", "a.");
            // author
            indizes[7] = getIndex(cursor, "firstname", "a.");
            // author
            indizes[8] = getIndex(cursor, "lastname", "a.");
            // publishing type
            indizes[9] = getIndex(cursor, "type", "p.");
            // content format
            indizes[10] = getIndex(cursor, "contentFormat", "d.");
        } else {
            // Fixed layout for qualified column names: 0 pk, 1 title, 2 subtitle, 3 front cover, 4
            // scaled cover, 5 deliverableId, 6 contentFormat, 7 name, 8 firstname, 9 lastname, 10
            // type. The slots of the array follow searchResultFrom, not the column order. For
            // example, slot 1 (deliverable ID) reads column 5. Reordering the select list requires
            // updating these numbers.
            indizes[0] = 0;
            indizes[1] = 5;
            indizes[2] = 3;
            indizes[3] = 4;
            indizes[4] = 1;
            indizes[5] = 2;
            indizes[6] = 7;
            indizes[7] = 8;
            indizes[8] = 9;
            indizes[9] = 10;
            indizes[10] = 6;
        }
        return indizes;
    }


}
