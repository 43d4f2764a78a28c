/*
 * Serializable model of one deliverable, holding ids, dates, cover URLs, reading state, and lists
 * of authors, dogears, comments and resellers. Most members are plain accessors. Authors and the
 * offline Edata key are loaded lazily through DataFacade on first access and cached in their
 * fields, so primaryKey and foreignKeyPublishing must be set before those getters run. Identity
 * for equals and hashCode rests on deliverableId alone. Derived views such as getRecentDate,
 * isNew, getAuthorString and getTitle combine or clean stored fields; of these, only
 * getAuthorString changes state, by filling the author cache.
 */
package de.meldalio.mesh.beans;

import com.meldalio.commons.model.PublishingType;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanDeliverable implements Serializable {

	private static final long serialVersionUID = -2831547212232011284L;

	private String title = "";
	private long publicationDate = 0;
	private long purchaseDate = 0;
	private String publishingId;
	private String deliverableId = "";
	private long primaryKey = -1;
	private long foreignKeyPublishing = -1;
	/**
	 * Sentinel -2 means not yet looked up, and getOfflineEdataPrimaryKey and isOfflineEdata
	 * replace it with the DataFacade result on first call. After lookup, -1 and 0 both mean there
	 * is no offline Edata.
	 */
	private long pkOfflineEdata = -2;
	private PublishingType publishingType = null;
	private int numberOfPublishingElements = 1;
	private int preferredFontSize = 0;
	private String preferredFontType;
	private String bookmarkPosition;
	private String scaledcoverUrl;
	private String frontcoverUrl;
	private String backcoverUrl;
	/**
	 * Null means not loaded, and getAuthors then fetches from DataFacade. Once addAuthor or
	 * setAuthors supplies a list, no fetch happens.
	 */
	private List<BeanAuthor> authors;
	private int pageCount = -1;
	private int currentPage = -1;
	private String contentPath;
	private long lastReadDate;
	private boolean isHidden = false;
	private String contentChecksum = null;
	private DocumentType type;
	private boolean isContentEncrypted;
	private boolean isDefaultCover = false;
	private boolean coverNeedsSync = false;
	private List<BeanDogear> dogears;
	private List<BeanComment> comments;
	private boolean currenReading;
	private long fileSize = -1;
	private int zoomLevel = 1000;
	/**
	 * Unlike the other lists, this one is created eagerly, so addAssociatedReseller can append
	 * without a null check.
	 */
	private List<BeanResellerInformation> associatedResellers = new ArrayList<BeanResellerInformation>();
	private boolean isDemoContent = false;
	
	/**
	 * lastModified of deliverableCoverFile
	 */
	private long coverLastModified = 0;

	/**
	 * Skips a reseller already present, as judged by its equals, so the list stays free of
	 * duplicates when it is filled only through this method.
	 */
	public void addAssociatedReseller(BeanResellerInformation resellerInfo) {

		if (!associatedResellers.contains(resellerInfo)) {
			associatedResellers.add(resellerInfo);
		}

	}

	public void addAuthor(BeanAuthor author) {
		if (authors == null) {
			authors = new ArrayList<BeanAuthor>();
		}
		authors.add(author);
	}

	public void addDogear(BeanDogear dogear) {
		dogears.add(dogear);
	}

	public BeanDogear addDogearWithPosition(String position,
			int chapterNumber, String translatedPage) {
		if (dogears == null) {
			dogears = new ArrayList<BeanDogear>();
		}

		// The title joins the label and the number with a space, so "Page" and 12 give "Page 12".
		// The number is passed as the dogear's page-number argument, while its chapter argument is
		// -1.
		String title = translatedPage + " " + chapterNumber;
		BeanDogear dogear = new BeanDogear(title, -1, position, chapterNumber,
				deliverableId, primaryKey);
		dogears.add(dogear);
		return dogear;
	}

	/**
	 * Builds the same dogear as addDogearWithPosition but does not add it to the list. It still
	 * creates an empty list if none exists.
	 */
	public BeanDogear createDogearFromPosition(String position, int chapterNumber,
			String translatedPage) {
		if (dogears == null) {
			dogears = new ArrayList<BeanDogear>();
		}

		String title = translatedPage + " " + chapterNumber;
		BeanDogear dogear = new BeanDogear(title, -1, position, chapterNumber,
				deliverableId, primaryKey);
		return dogear;
	}

	/**
	 * Two deliverables are equal when both are exactly this class and their deliverableIds match,
	 * with two nulls counting as a match. All other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean bResult = true;
		if (this == obj) {
			bResult = true;
		} else if (obj == null) {
			bResult = false;
		} else if (getClass() != obj.getClass()) {
			bResult = false;
		} else {
			BeanDeliverable other = BeanDeliverable.class.cast(obj);
			if (deliverableId == null) {
				if (other.deliverableId != null) {
					bResult = false;
				}
			} else if (!deliverableId.equals(other.deliverableId)) {
				bResult = false;
			}

		}
		return bResult;
	}

	public List<BeanResellerInformation> getAssociatedResellers() {
		return associatedResellers;
	}

	/**
	 * Loads authors by publishing foreign key and primary key on first call and keeps the result.
	 * A null result from DataFacade leaves the field null, so the next call queries again.
	 */
	public List<BeanAuthor> getAuthors() {
		if (authors == null) {
			authors = DataFacade.getAuthorsByDeliverable(foreignKeyPublishing,
					primaryKey);
		}
		return authors;
	}

	/**
	 * Joins each author's name with ", ", using the last name when the name is null, empty or the
	 * text "null", and skips authors where both are unusable. For example, names "A" and null with
	 * last name "B" give "A, B". Returns null when there are no authors and "" when every author
	 * is skipped.
	 */
	public String getAuthorString() {
		String result = null;
		if (authors == null) {
			authors = getAuthors();
		}
		if (authors != null && authors.size() > 0) {
			StringBuffer authorString = new StringBuffer("");
			for (int cnt = 0; cnt < authors.size(); cnt++) {
				String authorName = authors.get(cnt).getName();
				if (authorName != null && !authorName.equals("null")
						&& authorName.length() > 0) {
					authorString.append(authorName);
					authorString.append(", ");
				} else {
					authorName = authors.get(cnt).getLastname();
					if (authorName != null && !authorName.equals("null")
							&& authorName.length() > 0) {
						authorString.append(authorName);
						authorString.append(", ");
					}
				}
			}
			result = authorString.toString();
			if (result.endsWith(", ")) {
				result = result.substring(0, result.length() - ", ".length());
			}
		}
		return result;
	}

	public String getBackcoverUrl() {
		return backcoverUrl;
	}

	public String getBookmarkPosition() {
		return bookmarkPosition;
	}

	public List<BeanComment> getComments() {
		return comments;
	}

	public String getContentChecksum() {
		return contentChecksum;
	}

	public String getContentPath() {
		return contentPath;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns the publication date, the same value as getPublicationDate.
	 */
	public long getDate() {
		return publicationDate;
	}

	public String getDeliverableId() {
		return deliverableId;
	}

	public List<BeanDogear> getDogears() {
		return dogears;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getFKeyPublishing() {
		return foreignKeyPublishing;
	}

	public String getFrontcoverUrl() {
		return frontcoverUrl;
	}

	public long getLastReadDate() {
		return lastReadDate;
	}

	public int getNumberOfPublishingElements() {
		return numberOfPublishingElements;
	}
	
	/**
	 * Looks up the key only while the -2 sentinel is present. setOfflineEdataPrimaryKey can preset
	 * the key and so avoid the lookup.
	 */
	public long getOfflineEdataPrimaryKey() {
		if(pkOfflineEdata==-2)
			pkOfflineEdata = retrievePkOfflineEdata();
		return pkOfflineEdata;
	}
	
	public int getPageCount() {
		return pageCount;
	}

	public int getPreferredFontSize() {
		return preferredFontSize;
	}

	public String getPreferredFontType() {
		return preferredFontType;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}

	public long getPublicationDate() {
		return publicationDate;
	}

	public String getPublishingId() {
		return publishingId;
	}

	public PublishingType getPublishingType() {
		return publishingType;
	}

	public long getPurchaseDate() {
		return purchaseDate;
	}

	/**
	 * Picks the first positive date in the order last read, purchase, publication. For example,
	 * last read 0, purchase 500 and publication 100 give 500. If all three are non-positive, the
	 * result is 0.
	 */
	public long getRecentDate() {
		long recentDate = 0;
		if (lastReadDate > 0) {
			recentDate = lastReadDate;
		} else if (purchaseDate > 0) {
			recentDate = purchaseDate;
		} else if (publicationDate > 0) {
			recentDate = publicationDate;
		}
		return recentDate;
	}

	public String getScaledcoverUrl() {
		return scaledcoverUrl;
	}

	/**
	 * Returns a missing title, or the text "null" in any letter case, as an empty string.
	 */
	public String getTitle() {
		if (title != null && !title.equalsIgnoreCase("null")) {
			return title;
		} else {
			return "";
		}
	}

	public DocumentType getType() {
		return type;
	}

    public int getZoomLevel() {
        return zoomLevel;
    }

	@Override
	public int hashCode() {
		// Uses only deliverableId, matching equals, so equal deliverables get the same hash. A
		// null id hashes to 31.
		return ((deliverableId == null) ? 0 : deliverableId.hashCode())
				+ 31;
	}

	/**
	 * True only for a non-empty path that exists on the file system; each call checks the disk
	 * again.
	 */
	public boolean hasLocalContent() {
		boolean bResult = false;
		if (contentPath != null && !"".equals(contentPath)) {
			File contentFile = new File(contentPath);
			if (contentFile.exists()) {
				bResult = true;
			}
		}
		return bResult;
	}

	public boolean isBookmarked() {
		return bookmarkPosition != null && bookmarkPosition.length() > 0;
	}

	public boolean isContentEncrypted() {
		return isContentEncrypted;
	}

	public boolean isCoverNeedsSync() {
		return coverNeedsSync;
	}

	public boolean isCurrenReading() {
		return currenReading;
	}

	public boolean isDefaultCover() {
		return isDefaultCover;
	}

	/**
	 * A deliverable counts as new only when it was never read (lastReadDate 0) and the given
	 * deliverable has no bookmark, no current-reading flag, no dogears and no comments. The read
	 * date comes from this object and the rest from the argument; isNew passes this, so both refer
	 * to the same deliverable.
	 */
	private boolean isDeliverableNew(BeanDeliverable deliverable) {
		boolean bResult = false;
		if (lastReadDate == 0) {
			bResult = true;
		}
		boolean bBookMark = deliverable.isBookmarked();

		boolean bCurrentlyReading = deliverable.isCurrenReading();

		boolean isDogered = false;
		if (deliverable.getDogears() != null
				&& deliverable.getDogears().size() > 0) {
			isDogered = true;
		}
		boolean hasComments = false;
		if (deliverable.getComments() != null
				&& deliverable.getComments().size() > 0) {
			hasComments = true;
		}

		if (bBookMark || bCurrentlyReading || isDogered || hasComments) {
			bResult = false;
		}
		return bResult;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public boolean isNew() {
		return isDeliverableNew(this);
	}

	/**
	 * Triggers the same one-time lookup as getOfflineEdataPrimaryKey. Any key other than -1 or 0
	 * means offline Edata exists.
	 */
	public boolean isOfflineEdata() {
		if(pkOfflineEdata==-2)
			pkOfflineEdata = retrievePkOfflineEdata();
		return pkOfflineEdata!=-1 && pkOfflineEdata!=0;
	}
	
	public void removeDogear(BeanDogear dogear) {
		dogears.remove(dogear);
	}

	/**
	 * Removes and returns the first dogear whose position equals the given one and stops searching
	 * after it. Returns null when no dogear matches.
	 */
	public BeanDogear removeDogearByPosition(String position) {
		Iterator<BeanDogear> dogIter = dogears.iterator();
		BeanDogear dogear = null;
		while (dogIter.hasNext()) {
			BeanDogear dog = dogIter.next();
			if (dog.getPosition().equals(position)) {
				if (dogears.remove(dog)) {
					dogear = dog;
				}
				break;
			}
		}
		return dogear;
	}
	
	private long retrievePkOfflineEdata() {
		return DataFacade.getOfflineEdataPrimaryKey(primaryKey);
	}

	public void setAuthors(List<BeanAuthor> authors) {
		this.authors = authors;
	}

	public void setBackcoverUrl(String backcoverUrl) {
		this.backcoverUrl = backcoverUrl;
	}

	public void setBookmarkPosition(String bookmarkPosition) {
		this.bookmarkPosition = bookmarkPosition;
	}

	public void setComments(List<BeanComment> comments) {
		this.comments = comments;
	}

	public void setContentChecksum(String contentChecksum) {
		this.contentChecksum = contentChecksum;
	}

	public void setContentEncrypted(boolean isContentEncrypted) {
		this.isContentEncrypted = isContentEncrypted;
	}

	public void setContentPath(String filePath) {
		this.contentPath = filePath;
	}

	public void setCoverNeedsSync(boolean coverNeedsSync) {
		this.coverNeedsSync = coverNeedsSync;
	}

	public void setCurrenReading(boolean currenReading) {
		this.currenReading = currenReading;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setDefaultCover(boolean bIsDefaultCover) {
		this.isDefaultCover = bIsDefaultCover;
	}

	public void setDeliverableId(String deliverableId) {
		this.deliverableId = deliverableId;
	}

	public void setDogears(List<BeanDogear> dogears) {
		this.dogears = dogears;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFKeyPublishing(long foreignKey) {
		this.foreignKeyPublishing = foreignKey;
	}

	public void setFrontcoverUrl(String frontcoverUrl) {
		this.frontcoverUrl = frontcoverUrl;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public void setLastReadDate(long timestamp) {
		this.lastReadDate = timestamp;
	}

	public void setNumberOfPublishingElements(int numberOfPublishingElements) {
		this.numberOfPublishingElements = numberOfPublishingElements;
	}
	
	/**
	 * Overwrites the cached key. Passing -2 makes the next access look the key up again.
	 */
	public void setOfflineEdataPrimaryKey(long pkOfflineEdata) {
		this.pkOfflineEdata = pkOfflineEdata;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPreferredFontSize(int preferredFontSize) {
		this.preferredFontSize = preferredFontSize;
	}

	public void setPreferredFontType(String preferredFontType) {
		this.preferredFontType = preferredFontType;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setPublicationDate(long timestamp) {
		this.publicationDate = timestamp;
	}

	public void setPublishingId(String publishingId) {
		this.publishingId = publishingId;
	}

	public void setPublishingType(PublishingType type) {
		this.publishingType = type;
	}

	public void setPurchaseDate(long purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setScaledcoverUrl(String scaledcoverUrl) {
		this.scaledcoverUrl = scaledcoverUrl;
	}

	/**
	 * Ignores null and the text "null" in any letter case and keeps the previous title, which
	 * starts out empty.
	 */
	public void setTitle(String title) {
		if (title != null && !title.equalsIgnoreCase("null")) {
			this.title = title;
		}
	}

	public void setType(DocumentType docType) {
		this.type = docType;
	}

	public boolean isDemoContent() {
		return isDemoContent;
	}

	public void setDemoContent(boolean isDemoContent) {
		this.isDemoContent = isDemoContent;
	}

    /**
     * Accepts only codes that DocumentType reports as supported. Any other code throws
     * IllegalArgumentException listing the valid codes and leaves the type unchanged.
     */
    public void setType(int type) {
		if (!DocumentType.isSupported(type)) {
			throw new IllegalArgumentException(
					"Invalid value for parameter <type>. valid values are: "
							+ DocumentType.supportedTypesInt());
		}
		this.type = DocumentType.fromInt(type);
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	@Override
	public String toString() {
		return title + " Format: " + type;
	}

	/**
	 * Calls getAuthorString, which may query DataFacade when authors are not yet loaded. The
	 * authors part is left out when that call returns null.
	 */
	public String toStringVerbose() {
		StringBuffer sb = new StringBuffer(BeanDeliverable.class.getSimpleName());
        sb.append("#");
        sb.append("deliverableId=").append(deliverableId).append(
                " | ");
        sb.append("publishingId=").append(publishingId)
				.append(" | ");
        sb.append("type=").append(type).append(" | ");
        sb.append("encrypted=").append(isContentEncrypted)
				.append(" | ");
        sb.append("frontcoverurl=").append(frontcoverUrl)
				.append(" | ");
        sb.append("purchaseDate=").append(purchaseDate)
				.append(" | ");
        sb.append("publicationDate=").append(publicationDate)
				.append(" | ");
        sb.append("title=").append(title);

		String authorString = getAuthorString();
		if (authorString != null) {
			sb.append(" | ");
			sb.append("authors=").append(authorString);
		}
		return sb.toString();
	}

    public long getCoverLastModified() {
        return coverLastModified;
    }

    public void setCoverLastModified(long coverLastModified) {
        this.coverLastModified = coverLastModified;
    }

}
