/*
 * Holds the data for a single book as plain mutable fields with matching getters and setters.
 * Nothing is validated or derived, so every value is exactly what a caller last set, or the Java
 * default if it was never set.
 */
package de.meldalio.epub.beans;

import android.graphics.Bitmap;

/**
 * Collection of various data for a single book.
 * 
 */
public class BeanBookData {

	private String author;
	private String contentPath;
	private Bitmap cover;
	/**
	 * Both page fields start at 0, and nothing keeps currentPage within pageCount.
	 */
	private int currentPage;
	private int pageCount;
	/**
	 * Both dates stay 0 until a setter is called.
	 */
	private long publicationDate;
	private long purchaseDate;
	private String title;
	
	public String getAuthor() {
		return author;
	}
	
	public String getContentPath() {
		return contentPath;
	}
	
	public Bitmap getCover() {
		return cover;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public long getPublicationDate() {
		return publicationDate;
	}
	
	public long getPurchaseDate() {
		return purchaseDate;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	
	/**
	 * Only the reference is stored, so the bean shares the bitmap with the caller.
	 */
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public void setPublicationDate(long publicationDate) {
		this.publicationDate = publicationDate;
	}
	
	public void setPurchaseDate(long purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
}
