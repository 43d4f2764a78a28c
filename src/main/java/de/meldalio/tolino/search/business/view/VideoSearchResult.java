/*
 * Holds one video search hit: numeric id, display name, artist, title, image URL and file path,
 * plus a director that the constructor never sets, so it stays null until setDirector is called.
 * The fields are mutable through setters. equals and hashCode both use all seven fields, so two
 * results match only when every field matches. Changing a field after the object is placed in a
 * hash-based set or map changes its hash.
 */
package de.meldalio.tolino.search.business.view;

public class VideoSearchResult {

	private String videoDisplayName;
	private String director;
	private String artistName;
	private String videoTitle;
	private int id;
	private String imageUrl;
	private String contentPath;

	/**
	 * Parameter order differs from the field order: display name comes before artist and title.
	 * Swapping these strings compiles without error but fills the wrong fields.
	 */
	public VideoSearchResult(final int id, final String videoDisplayName, final String artistName, final String videoTitle, final String imageUrl,
			final String contentPath) {
		this.id = id;
		this.videoDisplayName = videoDisplayName;
		this.artistName = artistName;
		this.videoTitle = videoTitle;
		this.imageUrl = imageUrl;
		this.contentPath = contentPath;
	}

	public String getVideoDisplayName() {
		return videoDisplayName;
	}

	public void setVideoDisplayName(final String videoDisplayName) {
		this.videoDisplayName = videoDisplayName;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(final String director) {
		this.director = director;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(final String artistName) {
		this.artistName = artistName;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(final String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(final String contentPath) {
		this.contentPath = contentPath;
	}

	@Override
	public boolean equals(final Object o) {
		// Starts as true so that comparing an object with itself returns true without checking
		// fields. The first mismatch sets false, and the nesting skips every later check.
		boolean equal = true;
		if (this != o) {
			// Exact class comparison means an instance of a subclass is never equal to a plain
			// VideoSearchResult, even with identical fields.
			if (o == null || getClass() != o.getClass()) {
				equal = false;
			} else {

				final VideoSearchResult that = (VideoSearchResult) o;

				if (id != that.id) {
					equal = false;
				} else {
					// Null-tolerant comparison: two null artist names count as equal, while null
					// against non-null does not. The same pattern is used for each string field
					// below.
					if (artistName != null ? !artistName.equals(that.artistName) : that.artistName != null) {
						equal = false;
					} else {
						if (contentPath != null ? !contentPath.equals(that.contentPath) : that.contentPath != null) {
							equal = false;
						} else {
							if (director != null ? !director.equals(that.director) : that.director != null) {
								equal = false;
							} else {
								if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
									equal = false;
								} else {
									if (videoDisplayName != null ? !videoDisplayName.equals(that.videoDisplayName) : that.videoDisplayName != null) {
										equal = false;
									} else {
										if (videoTitle != null ? !videoTitle.equals(that.videoTitle) : that.videoTitle != null) {
											equal = false;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Starts from id and folds in each field as 31 times the running value plus the field's
		// hash, with null adding 0. Overflow wraps silently in int. It covers the same fields as
		// equals, so equal objects give equal hashes.
		int result = id;
		result = 31 * result + (videoDisplayName != null ? videoDisplayName.hashCode() : 0);
		result = 31 * result + (artistName != null ? artistName.hashCode() : 0);
		result = 31 * result + (director != null ? director.hashCode() : 0);
		result = 31 * result + (videoTitle != null ? videoTitle.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + (contentPath != null ? contentPath.hashCode() : 0);
		return result;
	}
}
