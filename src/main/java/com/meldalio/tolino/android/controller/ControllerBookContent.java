/*
 * Builds the two text lines of a content list item from a BeanDeliverable, chosen by publishing
 * type and sort order, and starts the reader for a deliverable. For books, edata and extracts the
 * two lines divide title, author and date so the same value is not shown twice; every other
 * publishing type gets the title plus a date. Dates go through the list-item date pattern from
 * resources, and a date of 0 counts as unset. Both text methods return an empty string when the
 * deliverable or the publishing type is null.
 */
package com.meldalio.tolino.android.controller;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import de.meldalio.mesh.beans.BeanDeliverable;

public class ControllerBookContent {

	public static String getContentItemFirstText(final BeanDeliverable deliverable, final PublishingType publishingType, final OrderBy orderBy) {

		String firstText = "";

		if (deliverable != null && publishingType != null) {

			// A null orderBy falls to the else branch and shows the title; author order falls back
			// to the title when the author string is null or empty, so the line still names the
			// item.
			if ((publishingType == PublishingType.BOOK || publishingType == PublishingType.EDATA || publishingType == PublishingType.EXTRACT)
					&& orderBy == OrderBy.AUTHOR) {
				firstText = deliverable.getAuthorString();
				if (firstText == null || "".equals(firstText)) {
					firstText = deliverable.getTitle();
				}
			} else {
				firstText = deliverable.getTitle();
			}

		}

		return firstText;

	}

	public static String getContentItemSecondText(final Context context, final BeanDeliverable deliverable, final PublishingType publishingType, final OrderBy orderBy) {

		String secondText = "";

		// Unlike the first line, a null orderBy leaves the second line empty.
		if (deliverable != null && publishingType != null && orderBy != null) {
			if ((publishingType == PublishingType.BOOK || publishingType == PublishingType.EDATA || publishingType == PublishingType.EXTRACT)) {
				// In author order the first line holds the author, so this line shows the title;
				// without an author the first line already holds the title, so the purchase date
				// takes its place, or nothing when that date is 0.
				if (orderBy == OrderBy.AUTHOR) {
					final String author = deliverable.getAuthorString();
					if (author == null || "".equals(author)) {
						long purchaseDate = deliverable.getPurchaseDate();
						if (purchaseDate != 0) {
							secondText = DateFormat.format(context.getString(R.string.application_content_list_item_date_format), purchaseDate).toString();
						}
					} else {
						secondText = deliverable.getTitle();
					}
				} else if (orderBy == OrderBy.TITLE) {
					final String author = deliverable.getAuthorString();
					if (author == null || "".equals(author)) {
						long purchaseDate = deliverable.getPurchaseDate();
						if (purchaseDate != 0) {
							secondText = DateFormat.format(context.getString(R.string.application_content_list_item_date_format), purchaseDate).toString();
						}
					} else {
						secondText = author;
					}
				} else {
					// Any other order keeps date at 0 and leaves the line empty; RECENT takes the
					// later of last-read and purchase dates, so last read 5000 and purchased 3000
					// gives 5000.
					long date = 0;
					if (orderBy == OrderBy.RECENT) {
						date = Math.max(deliverable.getLastReadDate(), deliverable.getPurchaseDate());
					} else {
						if (orderBy == OrderBy.PUBLISHING_DATE) {
							date = deliverable.getPublicationDate();
						} else {
							if (orderBy == OrderBy.PURCHASE_DATE) {
								date = deliverable.getPurchaseDate();
							}
						}
					}
					if (date != 0) {
						secondText = DateFormat.format(context.getString(R.string.application_content_list_item_date_format), date).toString();
					}
				}
			} else {

				// Other publishing types always end up with a date: every order except RECENT and
				// PURCHASE_DATE, AUTHOR and TITLE included, uses the publication date.
				long date;
				if (orderBy == OrderBy.RECENT) {
					date = Math.max(deliverable.getLastReadDate(), deliverable.getPurchaseDate());
				} else {
					if (orderBy == OrderBy.PURCHASE_DATE) {
						date = deliverable.getPurchaseDate();
					} else {
						date = deliverable.getPublicationDate();
					}
				}
				if (date != 0) {
					secondText = DateFormat.format(context.getString(R.string.application_content_list_item_date_format), date).toString();
				}
			}

		}

		return secondText;

	}

	/**
	 * Both overloads hand off to OpenReaderActivity, one with the whole deliverable and one with
	 * only its pkDeliverable key.
	 */
	public static void openBook(Context context, BeanDeliverable deliverable) {
		OpenReaderActivity.startOpenReaderActivity(context, deliverable);
	}

	public static void openBook(final Context context, final long pkDeliverable) {
		OpenReaderActivity.startOpenReaderActivity(context, pkDeliverable);
	}
}
