package de.meldalio.mesh.beans;

import java.io.Serializable;

/**
 * Dogear kind of bookmark; getBookmarkType reports it as type 0. primaryKey and
 * deliverablePrimaryKey stay -1 until set.
 */
public class BeanDogear extends BeanBookmark implements Serializable {

	private static final long serialVersionUID = -950150425046773417L;
	private long primaryKey = -1;
	private long deliverablePrimaryKey = -1;
	private String position = "";
	private String name = "";
	private int index = -1;
	private int sectionNumber;
	private String deliverableId;

	public BeanDogear() {
		super();
	}

	/**
	 * The chapter argument is stored as sectionNumber and pageNumber as index; dogearTitle becomes
	 * the name. BeanDeliverable passes -1 as chapter and its chapter number as pageNumber.
	 */
	public BeanDogear(String dogearTitle, int chapter, String position,
					  int pageNumber, String deliverableId, long deliverablePrimaryKey) {
		super();
		this.position = position;
		this.sectionNumber = chapter;
		this.name = dogearTitle;
		this.index = pageNumber;
		this.deliverableId = deliverableId;
		this.deliverablePrimaryKey = deliverablePrimaryKey;
	}

	@Override
	public long getBookmarkPrimaryKey() {
		return primaryKey;
	}

	@Override
	public int getBookmarkType() {
		return BOOKMAR_TYPE_DOGEAR;
	}

	public String getDeliverableId() {
		return deliverableId;
	}

	public long getDeliverablePrimaryKey() {
		return deliverablePrimaryKey;
	}

	/**
	 * Returns the position in the document the dogear belongs to
	 */
	@Override
	public String getDocumentPosition() {
		return position;
	}

	/**
	 * Returns the dogear number in this document.
	 *
	 * @return the dogear number
	 */
	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getPosition() {
		return position;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}

    /**
     * Returns the number of the section the dogear is located in
     * @return the section number, may be -1 if the section number can't be determined
     */
    public int getSectionNumber() {
        return sectionNumber;
    }

	public void setDeliverableId(String deliverableId) {
		this.deliverableId = deliverableId;
	}

	public void setDeliverablePrimaryKey(long deliverablePrimaryKey) {
		this.deliverablePrimaryKey = deliverablePrimaryKey;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setSectionNumber(int chapterNumber) {
		this.sectionNumber = chapterNumber;
	}
}
