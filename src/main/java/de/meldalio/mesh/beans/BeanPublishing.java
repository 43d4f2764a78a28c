package de.meldalio.mesh.beans;

import com.meldalio.commons.model.PublishingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Identity rests only on publishingId; title, dates, keys and deliverables play no part in equals
 * or hashCode.
 */
public class BeanPublishing implements Serializable {

	private static final long       serialVersionUID = 582193876559457839L;
	private String                  title            = "";
	private String                  publisher;
	private List<BeanDeliverable>   deliverables     = new ArrayList<BeanDeliverable>();
	private long                    publishingDate   = -1L;
	private String                  publishingId     = "";
	private long                    lastBoughtDate;
	private String                  frontcoverUrl;
	private String                  backcoverUrl;
	private long                    primaryKey       = -1L;
	private PublishingType          type;

	private String                  scaledcoverUrl;

	/**
	 * Checks if the publishing Id of the calling BeanPublishing is the same as the passed one.
	 *
	 * @param obj
	 * @return true if both publishing ids are equal or both are null, otherwise false
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (this.getClass() != obj.getClass()) { return false; }
		final BeanPublishing other = (BeanPublishing) obj;
		// Two beans with null ids count as equal. This matches hashCode, which uses 0 for a null
		// id.
		if (this.publishingId == null) {
			if (other.publishingId != null) { return false; }
		} else if (!this.publishingId.equals(other.publishingId)) { return false; }
		return true;
	}

	/**
	 * Returns the backcover url.
	 *
	 * @return
	 */
	public String getBackcoverUrl() {
		return this.backcoverUrl;
	}

	/**
	 * Returns the related deliverables.
	 *
	 * @return
	 */
	public List<BeanDeliverable> getDeliverables() {
		// This is the stored list itself, so changes made through it bypass addDeliverables.
		return this.deliverables;
	}

	/**
	 * Returns the frontcover url.
	 *
	 * @return
	 */
	public String getFrontcoverUrl() {
		return this.frontcoverUrl;
	}

	/**
	 * Returns the last bought date.
	 *
	 * @return
	 */
	public long getLastBoughtDate() {
		return this.lastBoughtDate;
	}

	/**
	 * Returns the primary key.
	 *
	 * @return
	 */
	public long getPrimaryKey() {
		return this.primaryKey;
	}

	/**
	 * Returns the publisher.
	 *
	 * @return
	 */
	public String getPublisher() {
		// A null publisher is replaced by an empty string on read, so this getter never returns
		// null even though setPublisher accepts null.
		if (this.publisher == null) {
			this.publisher = "";
		}
		return this.publisher;
	}

	/**
	 * Returns the latest publishing date of the deliverables.
	 *
	 * @return
	 */
	public long getPublishingDate() {
		// The date is derived only while it still holds -1. Once derived, changes made through
		// getDeliverables or setDeliverable leave it stale; only addDeliverables derives it again.
		if (this.publishingDate == -1L) {
			this.initLatestPublishingDateOfDeliverables();
		}
		return this.publishingDate;
	}

	/**
	 * Returns the publishing id.
	 *
	 * @return
	 */
	public String getPublishingId() {
		return this.publishingId;
	}

	/**
	 * Returns the scaled cover url.
	 */
	public String getScaledcoverUrl() {
		return this.scaledcoverUrl;
	}

	/**
	 * Returns the title.
	 *
	 * @return
	 */
	public String getTitle() {
		return this.title;
	}

	public PublishingType getType() {
		return this.type;
	}

	/**
	 * Returns the hash code of the publishing id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only publishingId feeds the hash, so it agrees with equals. A null id gives 31 * 1 + 0 =
		// 31.
		result = prime * result + (this.publishingId == null ? 0 : this.publishingId.hashCode());
		return result;
	}

	/**
	 * Sets the latest publishing date of the deliverables.
	 */
	private void initLatestPublishingDateOfDeliverables() {
		// The date starts at 0, so an empty list, or one whose dates are all 0 or less, yields 0.
		// That value is no longer -1, so later calls do not derive it again. Example: dates 5, 12
		// and 8 give 12.
		this.publishingDate = 0L;
		for (final BeanDeliverable deliverable : this.deliverables) {
			if (deliverable.getDate() > this.publishingDate) {
				this.publishingDate = deliverable.getDate();
			}
		}
	}

	/**
	 * @param backcoverUrl the backcoverUrl to set
	 */
	public void setBackcoverUrl(final String backcoverUrl) {
		this.backcoverUrl = backcoverUrl;
	}

	/**
	 * Replaces the related deliverable list with the specified one.
	 *
	 * @param deliverable
	 * @throws IllegalArgumentException if the passed list is null
	 */
	public void setDeliverable(final List<BeanDeliverable> deliverable) {
		// The list is kept as passed, so later changes the caller makes to it show up here.
		if (deliverable == null) { throw new IllegalArgumentException("Parameter deliverables is not allowed to be null."); }
		this.deliverables = deliverable;
	}

	/**
	 * Sets the front cover url to the specified URL.
	 *
	 * @param frontcoverUrl
	 */
	public void setFrontcoverUrl(final String frontcoverUrl) {
		this.frontcoverUrl = frontcoverUrl;
	}

	/**
	 * Sets the last bought date.
	 *
	 * @param lastBoughtDate
	 */
	public void setLastBoughtDate(final long lastBoughtDate) {
		this.lastBoughtDate = lastBoughtDate;
	}

	public void setPrimaryKey(final long primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Sets the publisher to the specified publisher name.
	 */
	public void setPublisher(final String publisher) {
		this.publisher = publisher;
	}

	/**
	 * Sets the publishing id to the specified id.
	 *
	 * @param publishingId
	 */
	public void setPublishingId(final String publishingId) {
		this.publishingId = publishingId;
	}

	/**
	 * Sets the scaled cover url.
	 *
	 * @param scaledcoverUrl
	 */
	public void setScaledcoverUrl(final String scaledcoverUrl) {
		this.scaledcoverUrl = scaledcoverUrl;
	}

	/**
	 * Sets the title of the publishing to the specified value.
	 *
	 * @param title
	 */
	public void setTitle(final String title) {
		this.title = title;
	}

	public void setType(final PublishingType type) {
		this.type = type;
	}

	/**
	 * Adds the specified deliverables to the related deliverable list and updates the latest publishing date.
	 *
	 * @param deliverables
	 */
	public void addDeliverables(final List<BeanDeliverable> deliverables) {
		// A null argument makes addAll throw NullPointerException before the date is touched.
		this.deliverables.addAll(deliverables);
		this.initLatestPublishingDateOfDeliverables();
	}

}
