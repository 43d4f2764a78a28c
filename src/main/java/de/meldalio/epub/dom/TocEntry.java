/*
 * Holds one table-of-contents entry with the same fields and defaults as BeanTocEntry.
 */
package de.meldalio.epub.dom;

import java.io.Serializable;

public class TocEntry implements Serializable {

	private static final long serialVersionUID = -5164023028659558163L;

	private int tocLevel = 0;
	/**
	 * A value of -1.0 marks an entry with no page number, which is what the three-argument
	 * constructor passes.
	 */
	private double tocPage = -1.0;
	private String tocText = "";
	private String tocUrl = "";
	
	public TocEntry(int tocLevel, String tocText, String tocUrl) {
		this(tocLevel, tocText, tocUrl, -1.0);
	}
	
	/**
	 * The values are assigned as given, so a null text or URL replaces the empty-string defaults.
	 */
	public TocEntry(int tocLevel, String tocText, String tocUrl, double tocPage) {
		this.tocLevel = tocLevel;
		this.tocText = tocText;
		this.tocUrl = tocUrl;
		this.tocPage = tocPage;
	}
	
	public int getTocLevel() {
		return this.tocLevel;
	}

	public double getTocPage() {
		return this.tocPage;
	}

	public String getTocText() {
		return this.tocText;
	}
	
	public String getTocUrl() {
		return this.tocUrl;
	}
	
	public void setTocLevel(int level) {
		this.tocLevel = level;
	}

	public void setTocPage(double pageNo) {
		this.tocPage = pageNo;
	}
	
	public void setTocText(String text) {
		this.tocText = text;
	}
	
	public void setTocUrl(String url) {
		this.tocUrl = url;
	}
	
}
