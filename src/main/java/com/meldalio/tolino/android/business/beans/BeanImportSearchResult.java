/*
 * Holds one file found by an import search: its content path, title, subtitle, size and document
 * type, all filled through setters. Instances sort by title without regard to case, and
 * getStrippedTitle drops a trailing extension only when DocumentType reports it as supported.
 */
package com.meldalio.tolino.android.business.beans;

import de.meldalio.mesh.types.DocumentType;

public class BeanImportSearchResult implements Comparable {

	private String contentPath;
	private String subTitle;
	private String title;
	private long fileSize;
	private DocumentType docType;

	@Override
	public int compareTo(Object another) {

		int resultCompare = 0;

		if (another instanceof BeanImportSearchResult) {
			// Negating the other-to-this result gives this-to-other order: for "apple" against
			// "Banana", "banana" compared with "apple" is positive, negated it is negative, so
			// "apple" sorts first; objects of any other type compare as equal (0).
			BeanImportSearchResult other = (BeanImportSearchResult) another;
			// Ascending by title, ignoring case
			resultCompare = other.getTitle().compareToIgnoreCase(getTitle()) * -1;
		}

		return resultCompare;

	}

	public String getContentPath() {
		return contentPath;
	}

	public DocumentType getDocType() {
		return docType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getStrippedTitle() {
		// Only the last dot counts: "a.b.PDF" checks the suffix "pdf" and, if supported, returns
		// "a.b"; a title with no dot or an unsupported suffix comes back whole.
		int lastIndexOfDot = title.lastIndexOf('.');
		if (lastIndexOfDot > -1) {
			String suffix = title.substring(lastIndexOfDot + 1);
			if (DocumentType.isSupported(suffix.toLowerCase())) {
				return title.substring(0, lastIndexOfDot);
			}
		}
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setContentPath(final String path) {
		this.contentPath = path;
	}

	public void setDocType(DocumentType docType) {
		this.docType = docType;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setSubTitle(final String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
}
