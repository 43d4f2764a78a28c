/*
 * Converts persistence beans into ContentValues maps, keyed by table column names, for use with
 * SQLite insert and update calls. Each builder method throws IllegalArgumentException on a null
 * bean. The two fill methods instead return silently and write into a map the caller supplies. An
 * _id is added only when the bean's primary key is not the unsaved marker -1, so new rows get a
 * database-assigned key. Several optional fields are left out rather than written as null; on an
 * update, those columns keep their stored values.
 */
package de.meldalio.mesh.persistence.utils;

import android.content.ContentValues;

import com.meldalio.commons.model.PublishingType;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanCollectionDeliverable;
import de.meldalio.mesh.beans.BeanCollections;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BeanResellerInformation;

public class HelperBeanToContentValues {
	
	/**
	 * SQLite has no boolean type, so flags are stored as 1 for true and 0 for false.
	 */
	public static int booleanToInt(boolean b){
		return b ? 1 : 0;
	}

	public static ContentValues contentValuesFor(BeanAuthor author) {
		if (author == null) {
			throw new IllegalArgumentException("Parameter author is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		cv.put("firstname", 		author.getFirstname());
		cv.put("biography", 		author.getBiography());
		cv.put("lastname", 			author.getLastname());
		cv.put("name", 				author.getName());
		
		return cv;
	}
	
	public static ContentValues contentValuesFor(BeanCollectionDeliverable collectionDeliverable) {
		if (collectionDeliverable == null) {
			throw new IllegalArgumentException("Parameter collection is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		// Any negative key, not just -1, is treated as unsaved here, and the _id is then left for
		// the database to assign.
		if (collectionDeliverable.getPrimaryKey() > -1) {
			cv.put("_id", collectionDeliverable.getPrimaryKey());
		}
		cv.put("fkeyCollectionId", collectionDeliverable.getfKeyCollection());
		cv.put("fkeyDeliverableId", collectionDeliverable.getfKeyDeliverable());
		
		return cv;
	}
	
	public static ContentValues contentValuesFor(BeanCollections collection) {
		if (collection == null) {
			throw new IllegalArgumentException("Parameter collection is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		if (collection.getPrimaryKey() > -1) {
			cv.put("_id", collection.getPrimaryKey());
		}
		cv.put("collectionName", collection.getName());
		// A negative lastModified falls back to the current time. For example, -1 becomes
		// System.currentTimeMillis(), so the column is never written as negative.
		if (collection.getLastModified() > -1) {
			cv.put("lastModified", collection.getLastModified());
		} else {
			cv.put("lastModified", System.currentTimeMillis());
		}

		return cv;
	}
	
	
	public static ContentValues contentValuesFor(BeanDeliverable deliverable) {
		if (deliverable == null) {
			throw new IllegalArgumentException("Parameter deliverable is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		if (deliverable.getPrimaryKey() > -1) {
			cv.put("_id",	deliverable.getPrimaryKey());
		}
		cv.put("deliverableId",			deliverable.getDeliverableId());
		cv.put("title", 					deliverable.getTitle());
		// getType() must not be null here, because toInt() is called on it without a check.
		cv.put("contentFormat", 			deliverable.getType().toInt());
		cv.put("bookmarkPosition", 				deliverable.getBookmarkPosition());
		cv.put("lastReadingDate", 		deliverable.getLastReadDate());
		cv.put("purchaseDate", 			deliverable.getPurchaseDate());
		cv.put("publishingDate",			deliverable.getDate());
		cv.put("isContentEncrypted",		booleanToInt(deliverable.isContentEncrypted()));
		cv.put("scaledCoverUrl",			deliverable.getScaledcoverUrl());
		cv.put("frontCoverUrl",			deliverable.getFrontcoverUrl());
		cv.put("backCoverUrl",			deliverable.getBackcoverUrl());
		cv.put("contentPath",				deliverable.getContentPath());
		cv.put("publishingId",				deliverable.getPublishingId());
		cv.put("fkeyPublishing",			deliverable.getFKeyPublishing());
		// A font size of 0 or less means no preference and leaves the column out, as does a null
		// font type below.
		if (deliverable.getPreferredFontSize() > 0) {
			cv.put("fontSize",				deliverable.getPreferredFontSize());
		}
		if (deliverable.getPreferredFontType() != null) {
			cv.put("fontType",				deliverable.getPreferredFontType());
		}
		cv.put("pageCount",				deliverable.getPageCount());
		cv.put("currentPage",				deliverable.getCurrentPage());
		cv.put("hidden",					booleanToInt(deliverable.isHidden()));
		cv.put("demoContent",				booleanToInt(deliverable.isDemoContent()));
		if (deliverable.getContentChecksum() != null) {
			cv.put("contentChecksum",		deliverable.getContentChecksum());
		}
		
		// This does the same as booleanToInt, written inline.
		cv.put("defaultCover", deliverable.isDefaultCover() ? 1 : 0);

        cv.put("coverNeedsSync", deliverable.isCoverNeedsSync() ? 1 : 0);

		cv.put("zoomLevel", deliverable.getZoomLevel());
		cv.put("coverLastModified", deliverable.getCoverLastModified());

		
		return cv;
	}
	
	/**
	 * Builds an upload-queue row rather than a deliverable row. Status starts at 0, the attempt
	 * timestamp is set to now, and no _id is put, so each insert creates a new row.
	 */
	public static ContentValues contentValuesForACSMUpload(BeanDeliverable deliverable) {
		if (deliverable == null) {
			throw new IllegalArgumentException("Parameter deliverable is not allowed to be null");
		}
		ContentValues cv = new ContentValues();

		cv.put("status", 					0);
		cv.put("deliverableId",			deliverable.getDeliverableId());
		cv.put("publicationId",			deliverable.getPublishingId());
		cv.put("contentPath", 			deliverable.getContentPath());
		cv.put("last_upload_attempt_timestamp", System.currentTimeMillis());
		
		return cv;
	}
	
	public static ContentValues contentValuesFor(BeanDownloadInfo downloadInfo) {
		if (downloadInfo == null) {
			throw new IllegalArgumentException("Parameter downloadInfo is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		cv.put("cf1", 		downloadInfo.getCf1());
		cv.put("cf2", 		downloadInfo.getCf2());
		cv.put("fkeyDeliverable", 	downloadInfo.getFKeyDeliverable());
		return cv;
	}
	
	public static ContentValues contentValuesFor(BeanPublishing publishing) {
		if (publishing == null) {
			throw new IllegalArgumentException("Parameter publishing is not allowed to be null");
		}
		ContentValues cv = new ContentValues();
		long pKey = publishing.getPrimaryKey();
		// Only exactly -1 is skipped. Unlike the deliverable mapping, any other negative key would
		// still be written as _id.
		if (pKey != -1L) {
			cv.put("_id",			pKey);
		}
		cv.put("publishingId",		publishing.getPublishingId());
		cv.put("title",				publishing.getTitle());
		PublishingType publishingType = publishing.getType();
		// When the type is null, the type column is omitted instead of being written as null.
		if (publishingType != null) {
			cv.put("type",			publishingType.getIntValue());
		}
		cv.put("publishingDate",		publishing.getPublishingDate());
		cv.put("lastBoughtDate",	publishing.getLastBoughtDate());
		cv.put("scaledCoverUrl",	publishing.getScaledcoverUrl());
		cv.put("frontCoverUrl",		publishing.getFrontcoverUrl());
		cv.put("backCoverUrl",		publishing.getBackcoverUrl());
		cv.put("publisher",			publishing.getPublisher());
		return cv;
	}

	public static ContentValues contentValuesFor(BeanResellerInformation resellerInfo) {
		if (resellerInfo == null) {
			throw new IllegalArgumentException("Reseller information is not allowed to be null");
		}
		ContentValues values = new ContentValues();
		values.put("reseller_id", resellerInfo.getResellerId());
		values.put("reseller_name", resellerInfo.getResellerName());
		values.put("reseller_logo", resellerInfo.getResellerImageUrl());
		// The boolean is put directly as a Boolean rather than through booleanToInt.
		values.put("reseller_connected", resellerInfo.isResellerConnected());
		return values;
	}
	
	
	/**
	 * method should be used instead of fillContentValuesFromComment
	 */
	public static ContentValues createContentValuesForBeanComment(BeanComment markerComment) {
		if (markerComment == null) {
			throw new IllegalArgumentException("Parameter comment is not allowed to be null");
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("deliverableId", 	markerComment.getDeliverableId());
		contentValues.put("fkey_deliverable", 	markerComment.getDeliverablePrimaryKey());
		// The key is included only for a comment that is already saved, so an insert of a new
		// comment gets a fresh _id.
		long primaryKey = markerComment.getPrimaryKey();
		if (primaryKey != -1) {
			contentValues.put("_id", primaryKey);
		}
		// The start position comes from getDocumentPosition() here, whereas the deprecated fill
		// method uses getStartPosition() for the same column.
		contentValues.put("rmsdkPosition", 	markerComment.getDocumentPosition());
		contentValues.put("endPosition", 	markerComment.getEndPosition());
		contentValues.put("lastEdited", 	markerComment.getLastEdited());
        contentValues.put("markedBookText",markerComment.getMarkedBookText());
		// getMarkerColor() must not be null here; unlike the deprecated method, this one does not
		// guard the call.
		contentValues.put("markerColor", 		markerComment.getMarkerColor().getId());
		String markerCommentText = markerComment.getMarkerComment();
		// An empty comment text is treated like null and left out, and the same applies to an
		// empty title below.
		if (markerCommentText != null && markerCommentText.length() != 0) {
			contentValues.put("markerComment", markerCommentText);
		}
		String markerSection = markerComment.getMarkerSection();
		// The section is checked only for null, so an empty section string is still stored.
		if (markerSection != null){
			contentValues.put("markerSection", markerSection);
		}
		String markerTitle = markerComment.getMarkerTitle();
		if (markerTitle != null && markerTitle.length() != 0) {
            contentValues.put("markerTitle", markerTitle);
        }
		contentValues.put("number", 		markerComment.getNumber());
		return contentValues;
	}
	
	/**
	 * @deprecated use instead {@link #createContentValuesForBeanComment(BeanComment)}
	 */
	@Deprecated
	public static void fillContentValuesFromComment(ContentValues cv, BeanComment markerComment) {
		// With a null map or null comment, the method does nothing and does not signal an error.
		if (cv == null || markerComment == null) {
			return;
		}
		cv.put("deliverableId", 	markerComment.getDeliverableId());
		cv.put("endPosition", 		markerComment.getEndPosition());
		cv.put("fkey_deliverable", 	markerComment.getDeliverablePrimaryKey());
		cv.put("lastEdited", 		markerComment.getLastEdited());
        cv.put("markedBookText",markerComment.getMarkedBookText());
		if (markerComment.getMarkerColor() != null) {
            cv.put("markerColor", 		markerComment.getMarkerColor().getId());
        }
		// The comment and title are written even when null or empty. No _id and no markerSection
		// are written, which differs from createContentValuesForBeanComment.
		cv.put("markerComment", 	markerComment.getMarkerComment());
		cv.put("markerTitle", 	markerComment.getMarkerTitle());
		cv.put("number", 			markerComment.getNumber());
		cv.put("rmsdkPosition", 	markerComment.getStartPosition());
	}
	
	public static void fillContentValuesFromDogear(ContentValues cv, BeanDogear dogear) {
		
		// internal checks
		if (cv == null || dogear == null) {
			return;
		}
		// The keys and deliverableId are added only when set, so a new dogear leaves _id and the
		// link columns to the caller or the database.
		if (dogear.getPrimaryKey() != -1L) {
			cv.put("_id", dogear.getPrimaryKey());
		}
		if (dogear.getDeliverablePrimaryKey() != -1L) {
			cv.put("fkey_deliverable", dogear.getDeliverablePrimaryKey());
		}
		if (dogear.getDeliverableId() != null) {
			cv.put("deliverableId", dogear.getDeliverableId());
		}
		// name
		cv.put("name", dogear.getName());
		// position
		cv.put("position", dogear.getPosition());
		// Name, position, section number and index are always written, whatever their values.
		cv.put("sectionNumber", dogear.getSectionNumber());
		cv.put("indexDogear", dogear.getIndex());
	}

}
