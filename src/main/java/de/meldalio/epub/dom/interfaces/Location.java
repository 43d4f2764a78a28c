package de.meldalio.epub.dom.interfaces;

import de.meldalio.epub.dom.rmsdk.RMSelectionInfo;

/**
 * Interface representing a "location" in the sense of RMSDK 
 * in some generic form.
 *
 *
 */
public interface Location {
        
	// Result values of {@link compare( Location )}
	
	/** {@link compare} result: Locations are equal */
    public static final int COMPARE_EQUAL = 0;
    
    /** {@link compare} result: Location is less */
    public static final int COMPARE_COMES_FIRST = -1;
    
    /** {@link compare} result: Location is less wrt word approximation */
    public static final int COMPARE_COMES_FIRST_APPROX = -2;
    
    /** {@link compare} result: Location is greater */
    public static final int COMPARE_COMES_SECOND = 2;
    
    /** {@link compare} result: Location is greater wrt word approximation */
    public static final int COMPARE_COMES_SECOND_APPROX = 3;
    
    /** {@link compare} result: Order of locations is unknown */
    public static final int COMPARE_UNKNOWN = 4;

    /** {@link compare} result: Locations are trivially similiar (on the same spread and differing at most 2 pts.) */
    public static final int COMPARE_SIMILIAR = 1;
    
    /**
     * Compare Location with other location
     *
     * @param other other location
     * 
     * @return result of comparison
     */
    public int compare( Location other );
        
    /**
     * Get precise page position
     * 
     * @return page position
     */
    public double getPagePosition();
    
    /** Release */
    public void release();
 
    /**
     * See IDtRMSDKRequest.selectWord in RMSDK docs
     *
     * @param someX see RMSDK docs
     * @param output see RMSDK docs
     * @param extended see RMSDK docs
     * @return see RMSDK docs
     */
    public int selectWord(int someX, RMSelectionInfo output, boolean extended);

    /**
     * Get location in human readable form
     * 
     * @return string of form: {xhtml}:{absoluteOffset}:{relativeOffset}
     */
    public String toStringVerbose();
    
} // interface Location
