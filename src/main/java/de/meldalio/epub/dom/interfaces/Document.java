package de.meldalio.epub.dom.interfaces;

import android.util.Pair;

import de.meldalio.epub.beans.BeanTocEntry;
import de.meldalio.epub.dom.PageDimension;

import java.io.IOException;
import java.util.List;

/**
 * Interface for document-related operations
 *
 */
public interface Document {
	
	/**
	 * Close document.
	 */	
	public void close();
	
	/**
	 * Find all occurrences of given text in current book and return them in a list. 
	 * 
	 * @param text the text to find
	 * @param start position from which parsing should be started (exclusive)
	 * @return List of pairs of {@link Location} representing a found range. 
	 */
	public List<Pair<Location,Location>> findText( String text , Location start );
	
	/**
	 * Find all occurrences of given text in book section between two locations and return them in a list. 
	 * 
	 * @param text the text to find
	 * @param start position from which parsing should be started (exclusive)
	 * @param end position to which parsing should be stopped (exclusive)
	 * @return List of pairs of {@link Location} representing a found range. 
	 */
	public List<Pair<Location,Location>> findTextBetween( String text , Location start , Location end );
	
	/**
	 * Find book's author.
	 * 
	 * @return book's author
	 */
	public String getAuthor();

	/**
	 * Find the date when book was created.
	 * 
	 * @return string representation of creation date
	 */
	public String getCreationDate();
	
	/**
	 * Find curent location.
	 * 
	 * @return current location
	 */
	public Location getCurrentLocation();    

	/**
	 * Find current unmanaged location. Unmanaged means
	 * that this is a copy of inner state which can be moved.
	 * 
	 * @return clone of current location
	 */
	public Location getCurrentLocationUnmanaged();    

	/**
	 * Get height of current page.
	 * 
	 * @return current page height
	 */
	public double getCurrentPageHeight();

	/**
	 * Get width of current page.
	 * 
	 * @return current page width
	 */
	public double getCurrentPageWidth();
	
	/**
	 * Get current page number.
	 * 
	 * @return current page number
	 */
	public double getDocumentCurrentPage();
	
	/**
	 * Find end of document location
	 * 
	 * @return end of document location
	 */
	public Location getEndOfDocumentLocation();
    
	/**
     * Converts a bookmark string to corresponding location.
     * 
     * @param bookmark String of bookmark to convert
     * 
     * @return corresponding location
     */    
    public Location getLocationFromBookmark(String bookmark);
    
    /** Get a Location from a page position (starts at 0), e.g. after TOC navigation
    *
    * @param pagePosition position to convert
    *
    * @return location of given position
    */
    public Location getLocationFromPagePosition(double pagePosition);

	/**
	 * Returns the content path of the ePub document as specified by RMSDK.
	 * 
	 * @return the content path of current document
	 */
	public String getName();
	
	/**
	 * Get total page count.
	 * 
	 * @return page count
	 */
	public double getPageCount();
	
	/** Returns the size of single page - width and height - with specific number.
     *
     * @param pageNumber page number
     *
     * @return width and height wrapped in the immutable PageDimension value-object.
     */
    public PageDimension getPageDimension(double pageNumber);
	
	/**
	 * Find beginning location of current screen
	 * 
	 * @return beginning of current screen
	 */
	public Location getScreenBeginningLocation();

	/**
	 * Find end location of current screen
	 * 
	 * @return end location of current screen
	 */
	public Location getScreenEndLocation();
	
	/**
	 * Get substring of document from start to end.
	 * 
	 * @param start the start location
	 * @param end the end location
	 * @return substring of document
	 */
	public String getText( Location start , Location end );
	
	/**
	 * Get title of current document.
	 * 
	 * @return title of current document
	 */
	public String getTitle();

	/**
	 * Returns a complete Toc-Model of current document
	 * 
	 * @param pkContent key of the deliverable the TOC belongs to
	 * 
	 * @return TocList List of TocEntry objects (may be empty but not null)
	 */
    List<BeanTocEntry> getTocEntries( long pkContent );
	
	/**
	 * Returns an indicator if a epub document is opened and ready to interact.
	 * 
	 * @return true if opened, otherwise false
	 */
    public boolean isOpen();
	
	/** Navigate to location */
	public void navigateToLocation(Location location);
	
	/**
	 * Navigate to specified pagePosition. As pages of epub are generally endless
	 * (they depend on screen size), we need a continuous position in addition to
	 * page number to uniquely identify a location.
	 * 
	 * @param pagePosition the target page position
	 * 
	 * @return true if navigation was successful
	 */
	public boolean navigateToPage( double pagePosition );

	/** Navigate to next screen. */
	public void nextScreen();
	
	/**
	 * Open another epub document using given parameters.
	 * 
	 * @param contentPath the content path
	 * @param contentSource the content source
	 * @param contentDrmType the content type
	 * @param initialPageNo the initial page number
	 * @param forceReflowIfPossible reflow or fixed layout
	 * 
	 * @return true if success
	 * 
	 * @throws IOException Something went wrong
	 */
    public boolean open( String contentPath, String contentSource, 
                         String contentDrmType, boolean initialPageNo,
                         String bookmarkHash, boolean forceReflowIfPossible)
        throws IOException;

		/**
	 * Open another epub document using given parameters.
	 * 
	 * @param contentPath the content path
	 * @param contentSource the content source
	 * @param initialPageNo the initial page number
	 * @param forceReflowIfPossible reflow or fixed layout
	 * 
	 * @return true if success
	 * 
	 * @throws IOException Something went wrong
	 */
    public boolean open( String contentPath, String contentSource,
                         boolean initialPageNo, String bookmarkHash,
                         boolean forceReflowIfPossible)
        throws IOException;


	/** Navigate to previous screen. */
	public void previousScreen();
	
	/**
	 * Set location to argument.
	 * 
	 * @param location the current location
	 */
	public void setCurrentLocation( Location location );
	
	/**
	 * Set name.
	 * @param name the asset path
	 */
	public void setName( String name );
	
	/**
	 * Show or hide page numbers.
	 * 
	 * @param showPageNumbers
	 */
	public void showPageNumbers( boolean showPageNumbers );
}
