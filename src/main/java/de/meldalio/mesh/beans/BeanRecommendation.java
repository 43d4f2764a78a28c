/*
 * Holds one recommendation entry: a primary key, a publishing id, display text (title, author,
 * description), cover and shop URLs, and a long that refers to a related publication. All state is
 * set through plain setters with no checks.
 */
package de.meldalio.mesh.beans;

public class BeanRecommendation {

	/**
	 * Starts at -1, so -1 is returned until setPrimaryKey assigns a key.
	 */
	private long   primaryKey = -1;
	private String publishingId;
	private String title;
	private String author;
	private String coverUrl;
	private String shopUrl;
	private String description;

	/**
	 * Has no initializer, so it reads 0 until setfKeyRelatedPublication is called.
	 */
	private long   fKeyRelatedPublication;

	public String getAuthor() {
		return this.author;
	}

	public String getCoverUrl() {
		return this.coverUrl;
	}

	public String getDescription() {
		return this.description;
	}

	public long getfKeyRelatedPublication() {
		return this.fKeyRelatedPublication;
	}

	public long getPrimaryKey() {
		return this.primaryKey;
	}

	public String getPublishingId() {
		return this.publishingId;
	}

	public String getShopUrl() {
		return this.shopUrl;
	}

	public String getTitle() {
		return this.title;
	}

	public void setAuthor(final String author) {
		this.author = author;
	}

	public void setCoverUrl(final String coverurl) {
		this.coverUrl = coverurl;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setfKeyRelatedPublication(final long fKeyRelatedPublication) {
		this.fKeyRelatedPublication = fKeyRelatedPublication;
	}

	public void setPrimaryKey(final long primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * The argument named publicationId is stored as publishingId.
	 */
	public void setPublishingId(final String publicationId) {
		this.publishingId = publicationId;
	}

	public void setShopUrl(final String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

}
