package de.meldalio.epub.beans;

import java.io.Serializable;

public class BeanTocEntry implements Serializable {

	/**
	 * The serialized form depends on this UID. Keep it while field changes stay compatible, or
	 * stored entries will no longer deserialize.
	 */
	private static final long serialVersionUID = -5164023028659558163L;

	/**
	 * These defaults are always overwritten, because both constructors assign all four fields.
	 * Text and URL can therefore be null if null is passed.
	 */
	private String tocText = "";
	private String tocUrl  = "";
	private int    tocLevel = 0;
	/**
	 * -1.0 means no page number; the three-argument constructor passes it.
	 */
	private double tocPage = -1.0;
	
	/**
	 * Constructor.
	 * 
	 * @param tocLevel the TOC level
	 * @param tocText the TOC text
	 * @param tocUrl the TOC URL
	 */
	public BeanTocEntry( int tocLevel , String tocText , String tocUrl ){
		this( tocLevel , tocText , tocUrl , -1.0 );
	}
	
	/**
	 * Constructor.
	 * 
	 * @param tocLevel the TOC level
	 * @param tocText the TOC text
	 * @param tocUrl the TOC URL
	 * @param tocPage the TOC page number
	 */
	public BeanTocEntry( int tocLevel , String tocText , String tocUrl , double tocPage ){
		this.tocLevel = tocLevel;
		this.tocText  = tocText;
		this.tocUrl   = tocUrl;
		this.tocPage = tocPage;
	}
	
	/**
	 * @return the TOC level
	 */
	public int getTocLevel(){
		return this.tocLevel;
	}
	
	/**
	 * @return the TOC page number
	 */
	public double getTocPage() {
		return this.tocPage;
	}

	/**
	 * @return the TOC text
	 */
	public String getTocText() {
		return this.tocText;
	}
	
	/**
	 * @return the TOC URL
	 */
	public String getTocUrl() {
		return this.tocUrl;
	}
	
	/**
	 * @param level the TOC level to set
	 */
	public void setTocLevel( int level ){
		this.tocLevel = level;
	}

	/**
	 * @param pageNo the TOC page number to set
	 */
	public void setTocPage( double pageNo ) {
		this.tocPage = pageNo;
	}
	
	/**
	 * @param text the TOC text to set
	 */
	public void setTocText( String text ) {
		this.tocText = text;
	}
	
	/**
	 * @param url the TOC URL to set
	 */
	public void setTocUrl( String url ) {
		this.tocUrl = url;
	}
	
}
