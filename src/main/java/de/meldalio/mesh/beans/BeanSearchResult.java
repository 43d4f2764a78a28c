package de.meldalio.mesh.beans;

import com.meldalio.commons.model.PublishingType;

/**
 * Holds the fields of one found BeanDeliverable flattened into plain values, with no link back to
 * the deliverable object.
 */
public class BeanSearchResult {

	// Primary key of the found BeanDeliverable
	private long   deliverablePrimaryKey   = -1;

	// Id of the found BeanDeliverable
	private String deliverableId           = null;

	// Title of the found BeanDeliverable
	private String title                   = null;

	// Sub title of the found BeanDeliverable
	private String subTitle                = null;

	// URL of the scaled image
	private String scaledCoverImageUrl     = null;

	// URL of the cover image
	private String frontCoverImageUrl      = null;

	// Author of the found BeanDeliverable
	private String authorName              = null;

	// Author first name of the found BeanDeliverable
	private String authorFirstName         = null;

	// Author last name of the found BeanDeliverable
	private String authorLastName          = null;

	// Type of the deliverable
	private PublishingType publishingType  = null;

	// Type of the result
	private int type                       = -1;

	/**
	 * Leaves every reference null and both deliverablePrimaryKey and type at -1, so each value
	 * must come from a setter.
	 */
	public BeanSearchResult() {}

	/**
	 * Creates new SearchResult.
	 */
	public BeanSearchResult(final long deliverablePrimaryKey,
							final String deliverableId,
							final String title,
							final String subTitle,
							final String scaledCoverImageUrl,
							final String frontCoverImageUrl,
							final String authorName,
							final String authorFirstName,
							final String authorLastName,
							final PublishingType publishingType,
							final int type) {
		// Many adjacent String parameters share one type, so swapping two of them, such as the
		// cover URLs, still compiles and stores them in the wrong fields.
		this.deliverablePrimaryKey = deliverablePrimaryKey;
		this.deliverableId = deliverableId;
		this.title = title;
		this.subTitle = subTitle;
		this.scaledCoverImageUrl = scaledCoverImageUrl;
		this.frontCoverImageUrl = frontCoverImageUrl;
		this.authorName = authorName;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.publishingType = publishingType;
		this.type = type;
	}

	public String getAuthorFirstName() {
		return this.authorFirstName;
	}

	public String getAuthorLastName() {
		return this.authorLastName;
	}

	/**
	 * authorName is stored on its own; nothing derives it from, or checks it against, the first
	 * and last names.
	 */
	public String getAuthorName() {
		return this.authorName;
	}

	public String getDeliverableId() {
		return this.deliverableId;
	}

	public long getDeliverablePrimaryKey() {
		return this.deliverablePrimaryKey;
	}

	public String getFrontCoverImageUrl() {
		return this.frontCoverImageUrl;
	}

	public PublishingType getPublishingType() {
		return this.publishingType;
	}

	public String getScaledCoverImageUrl() {
		return this.scaledCoverImageUrl;
	}

	public String getSubTitle() {
		return this.subTitle;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the type of the result.
	 *
	 * @return
	 */
	public int getType() {
		// Returns -1 unless a value came from the full constructor or setType. This int is
		// separate from publishingType.
		return this.type;
	}

	public void setAuthorFirstName(final String authorFirstName) {
		this.authorFirstName = authorFirstName;
	}

	public void setAuthorLastName(final String authorLastName) {
		this.authorLastName = authorLastName;
	}

	public void setAuthorName(final String authorName) {
		this.authorName = authorName;
	}

	public void setDeliverableId(final String deliverableId) {
		this.deliverableId = deliverableId;
	}

	public void setDeliverablePrimaryKey(final long deliverablePrimaryKey) {
		this.deliverablePrimaryKey = deliverablePrimaryKey;
	}

	public void setFrontCoverImageUrl(final String frontCoverImageUrl) {
		this.frontCoverImageUrl = frontCoverImageUrl;
	}

	public void setPublishingType(final PublishingType publishingType) {
		this.publishingType = publishingType;
	}

	public void setScaledCoverImageUrl(final String scaledCoverImageUrl) {
		this.scaledCoverImageUrl = scaledCoverImageUrl;
	}

	public void setSubTitle(final String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Sets the type of the result.
	 */
	public void setType(final int type) {
		this.type = type;
	}

}
