package de.meldalio.epub.dom.interfaces;

/**
 * Interface representing an element of a generic toc
 *
 */
public interface TocItem {

    /**
     * Get child of current item
     *
     * @param index of child
     *
     * @return either child or null
     *
     * @throws IndexOutOfBoundsException if index is out of range
     * (index < 0 || index >= getChildCount())
     */
	public TocItem getChild( int index ) throws IndexOutOfBoundsException;
	
	/** Get number of children of current item
     *
     * @return number of toc children
     */
	public int getChildCount();
    
    /**
 	 * Get location of current element from toc (jumplabel)
 	 * 
 	 * @return location of current toc item
 	 */
 	public Location getLocation();

 	/**
 	 * Get title of current toc element
 	 * 
 	 * @return title of current toc entry or empty string if no title is available 
 	 */
 	public String getTitle();
 	
 	/**
 	 * Signalizes renderer that we don't need this pointer anymore.
 	 */
 	public void release();
    
} // interface TocItem
