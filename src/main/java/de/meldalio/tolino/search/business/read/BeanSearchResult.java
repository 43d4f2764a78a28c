package de.meldalio.tolino.search.business.read;

import com.meldalio.commons.model.PublishingType;

/**
 * The Class BeanSearchResult.
 */
public class BeanSearchResult {
	/** The deliverable primary key. */
	private long deliverablePrimaryKey = -1;

	/** The deliverable id. */
	private String deliverableId = null;

	/** The title. */
	private String title = null;

	/** The sub title. */
	private String subTitle = null;

	/** The thumb url. */
	private String scaledCoverImageUrl = null;

	/** The medium thumb url. */
	private String frontCoverImageUrl = null;

	/** The author name. */
	private String authorName = null;

	/**
	 * Filled by the constructor from the QueryBooks columns AUTHOR_FIRST_NAME and
	 * AUTHOR_LAST_NAME. They are kept apart from authorName, which is a separate column.
	 */
	private String authorFirstName = null;
	private String authorLastName = null;
	private PublishingType publishingType = null;
	/**
	 * Int content type taken from the constructor's contentType argument. It is not the
	 * PublishingType; that is held in publishingType.
	 */
	private int type = -1;

	/**
	 * Instantiates a new bean search result.
	 *
	 * @param deliverablePrimaryKey
	 *            the deliverable primary key
	 * @param deliverableId
	 *            the deliverable id
	 * @param title
	 *            the title
	 * @param subTitle
	 *            the sub title
	 * @param scaledCoverImageUrl
	 *            the thumb url
	 * @param frontCoverImageUrl
	 *            the medium thumb url
	 * @param authorName
	 *            the author name
	 */
	public BeanSearchResult(final long deliverablePrimaryKey, final String deliverableId, final String title, final String subTitle,
			final String scaledCoverImageUrl, final String frontCoverImageUrl, final String authorName, final String rmFirstName,
			final String rmLastName, final PublishingType type, final int contentType) {
		// Parameters follow the QueryBooks column order, indices 0 to 10. Keep both in step when
		// adding or moving a column.
		super();
		this.deliverablePrimaryKey = deliverablePrimaryKey;
		this.deliverableId = deliverableId;
		this.title = title;
		this.subTitle = subTitle;
		this.scaledCoverImageUrl = scaledCoverImageUrl;
		this.frontCoverImageUrl = frontCoverImageUrl;
		this.authorName = authorName;
		this.authorFirstName = rmFirstName;
		this.authorLastName = rmLastName;
		// The parameter named type is the PublishingType. The int field type is set from
		// contentType on the next line.
		publishingType = type;
		this.type = contentType;
	}

	public String getAuthorFirstName() {
		return authorFirstName;
	}

	public String getAuthorLastName() {
		return authorLastName;
	}

	/**
	 * Gets the author name.
	 *
	 * @return the author name
	 */
	public String getAuthorName() {
		return authorName;
	}

	/**
	 * Gets the deliverable id.
	 *
	 * @return the deliverable id
	 */
	public String getDeliverableId() {
		return deliverableId;
	}

	/**
	 * Gets the deliverable primary key.
	 *
	 * @return the deliverable primary key
	 */
	public long getDeliverablePrimaryKey() {
		return deliverablePrimaryKey;
	}

	/**
	 * Gets the medium thumb url.
	 *
	 * @return the medium thumb url
	 */
	public String getFrontCoverImageUrl() {
		return frontCoverImageUrl;
	}

	public PublishingType getPublishingType() {
		return publishingType;
	}

	/**
	 * Gets the thumb url.
	 *
	 * @return the thumb url
	 */
	public String getScaledCoverImageUrl() {
		return scaledCoverImageUrl;
	}

	/**
	 * Gets the sub title.
	 *
	 * @return the sub title
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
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

	public void setType(final int type) {
		this.type = type;
	}
}
