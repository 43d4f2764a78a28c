/*
 * Wraps a BeanDeliverable as a content item of type BOOK, taking its id from the deliverable and
 * matching search text against the deliverable's fields.
 */
package de.meldalio.mesh.beans;

import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.ContentType;

public class BookItem extends ContentItem {

	public BeanDeliverable deliverable;

	public BookItem() {}

	/**
	 * Creates a BookItem for the specified {@link BeanDeliverable}.
	 *
	 * @param deliverable - The {@link BeanDeliverable} to wrap up
	 */
	public BookItem(final BeanDeliverable deliverable) {
		this.deliverable = deliverable;
		// A null deliverable throws a NullPointerException here.
		this.id = deliverable.getDeliverableId();
	}

	@Override
	public boolean containsIgnoreCase(final String text) {
		boolean result = false;
		// The text must not be null. An empty text matches whenever any checked field is non-null,
		// since every string contains "". For "Tol", an author string "Tolkien" matches once both
		// are lowercased.
		final String textInLowerCase = text.toLowerCase();

		// Fields are tried in the order author, publishing id, title and type name, stopping at
		// the first hit; with no deliverable (no-arg constructor) the result is false.
		if (this.deliverable != null) {
			if ((this.deliverable.getAuthorString() != null) && this.deliverable.getAuthorString().toLowerCase().contains(textInLowerCase)) {
				result = true;
			} else if ((this.deliverable.getPublishingId() != null) && this.deliverable.getPublishingId().toLowerCase().contains(textInLowerCase)) {
				result = true;
			} else if ((this.deliverable.getTitle() != null) && this.deliverable.getTitle().toLowerCase().contains(textInLowerCase)) {
				result = true;
			} else if ((this.deliverable.getType() != null) && this.deliverable.getType().name().toLowerCase().contains(textInLowerCase)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public ContentType getType() {
		return ContentType.BOOK;
	}

}
