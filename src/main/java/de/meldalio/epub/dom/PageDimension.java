package de.meldalio.epub.dom;

import de.meldalio.epub.util.Utils;

/**
 * Immutable value object containing the dimension of a specific page.
 * 
 */
public class PageDimension {

    private final double pageNumber;
    private final double height;
    private final double width;

    /**
     * Constructor.
     * 
     * @param pageNumber the page number
     * @param width the page width
     * @param height the page height
     */
    public PageDimension( double pageNumber , double width , double height ) {
        // Argument order is pageNumber, width, height, which differs from the field declaration
        // order.
        this.pageNumber = pageNumber;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals( Object object ) {
    	boolean equals = true;
    	
    	if( object != this ){
    		// Requires the exact same class, so an instance of a subclass is never equal to a
    		// PageDimension.
    		if( object != null && object.getClass() == getClass() ){
    			PageDimension pageDimension = (PageDimension)object;
    			
                // All equal?
    			if( ( Utils.equals( this.pageNumber , pageDimension.pageNumber ) &&
    				  Utils.equals( this.width , pageDimension.width ) &&
    				  Utils.equals( this.height , pageDimension.height ) ) == false ){
    				equals = false;
    			}
	  		}else{
	  			equals = false;
		    }
    	}else{
    		equals = true;
    	}
        
    	return equals;
    }

    /**
     * @return the height
     */
    public double getHeight() {
        return this.height;
    }

    /**
     * @return the pageNumber
     */
    public double getPageNumber() {
        return this.pageNumber;
    }

    /**
     * @return the width
     */
    public double getWidth() {
        return this.width;
    }

    /**
     * XOR makes swapped width and height collide. For example, page 3 at 100x200 and page 3 at
     * 200x100 get the same hash but are not equal.
     */
    @Override
    public int hashCode() {
    	// Compute the hash value of the current object (by XOR-ing all hash values...)
    	return Double.valueOf( this.pageNumber ).hashCode() ^ Double.valueOf( this.width ).hashCode() ^ Double.valueOf( this.height ).hashCode();
    }
    
}
