package de.meldalio.epub.dom.interfaces;

import android.graphics.PointF;
import android.graphics.RectF;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.rmsdk.RMSelectionInfo;

import java.nio.ByteBuffer;

/**
 * Interface to adapt bitmap creation to common behaviour.
 *
 *
 */
public interface Renderer {
	
	/**
	 * Enum for highlight types.
	 *  
	 * 
	 * 
	 * Possible values are none, selection, active and annotation.
	 */
	public static enum HighlightType {

		/** Highlight type none. */
		HT_NONE( 0 ),

		/** Highlight type selection. */
		HT_SELECTION( 1 ),

		/** Highlight type active. */
		HT_ACTIVE( 2 ),

		/** Highlight type annotation. */
		HT_ANNOTATION( 3 );

		/**
		 * The numeric code is stated explicitly (0 to 3) rather than taken from ordinal().
		 * Reordering or inserting constants therefore does not change existing codes, but every
		 * new constant needs its own unique value.
		 */
		private final int type;

		/**
		 * Constructor.
		 * 
		 * @param type
		 *            actual type
		 */
		private HighlightType( int type ) {
			this.type = type;
		}

		/**
		 * Getter.
		 * 
		 * @return Highlight type
		 */
		public final int getType() {
			// Returns the explicit code, not ordinal(); the two currently coincide only because of
			// the declaration order.
			return this.type;
		}
	}

	/**
	 * Set marker with current renderer
	 * 
	 * @param type
	 *            the marker type
	 * @param location
	 *            the current location
	 * @param match
	 *            the match location
	 * @return the assigned marker id
	 */
	public int addHighlight( HighlightType type , Location location , Location match );

	/**
	 * Change the highlight with current renderer
	 * 
	 * @param id
	 *            marker id
	 * @param location
	 *            the current location
	 * @param match
	 *            the match location
	 * @param color
	 *            the new color of marker
	 * 
	 * @return the marker id if a highlight is add, otherwise -1
	 */
	public int changeHighlight( int id , Location location , Location match , String color );
	
	/**
	 * Resets zoom to value requested from user.
	 */
	public void resetZoom();

	/**
	 * Free memory acquired by Renderer.renderDirectly(). 
	 * 
	 * @param allocatedByteBufferAddress the address of the allocated byte buffer 
	 */
    public void freeBitmap( ByteBuffer allocatedByteBufferAddress );
	
	/**
	 * Render to byte buffer directly.
	 * 
	 * @param allocated byte buffer
	 * @param xFrom x offset
	 * @param yFrom y offset
	 * @param windowWidth window width
	 * @param windowHeight window height
	 * @param rotation rotation angle
	 * @param mirror mirror image
	 *
	 * @throws IllegalArgumentException thrown if request is malformed
	 */
    public void renderDirectly( ByteBuffer allocated, 
						        int xFrom,
						        int yFrom,
						        int windowWidth,
						        int windowHeight,
						        int rotation, 
						        boolean mirror) throws IllegalArgumentException; 

    /**
     * Render a part of the current page with the given zoom.
     * @param zoom zoom factor (1.0: 100%; 2.0: double size...)
     * @param xFrom
     * @param yFrom
     * @param windowWidth
     * @param windowHeight
     * @param rotation
     * @param mirror
     * @return int[] storing the following attributes of the rendered bitmap:
     * Offset 0: ADDRESS of the bitmap (must be used in freeBitmap()). 
     * Offset 1: STRIDE of the bitmap
     * Offset 2: ROTATION of the bitmap
     * Offset 3: HASH_FLAG which is "1" if a different bitmap with same hash has been created already and "0" otherwise.
     * @throws IllegalArgumentException
     */
    public int[] render(double zoom, 
    					int xFrom,
					    int yFrom,
					    int windowWidth,
					    int windowHeight,
					    int rotation, 
				        boolean mirror) throws IllegalArgumentException ;
    
    /**
     * Render to byte buffer directly.
     * 
     * @param tile the tile to render
     *
     * @return array of size 4 containing address, stride, rotation and dirty bit
     *
     * @throws IllegalArgumentException thrown if params are malformed
     */
    public int[] render( Tile tile ) throws IllegalArgumentException;
	
	/**
	 * Handle a tap at the given position.
	 * 
	 * @param contentX X in content space
	 * @param contentY Y in content space
	 *
	 * @return true if the tap was handled
	 */
	public boolean handleTap(int contentX, int contentY);
	
	/**
	 * Calculate location hit in viewport
	 * 
	 * @param contentX X in content space
	 * @param contentY Y in content space
	 *
	 * @return location hit, otherwise null
	 */
    public Location hitTest( double contentX , double contentY );
    
    
	/**
	 * Method to return an array of rects (vertical bars) representing start, middle and end of the range
	 * 
	 * @param loc1 location1
	 * @param loc2 location2
	 * @param excludeWhiteSpace whether we want exclude whitespace
	 * @param info output param of each component (vertical bar) of the selection
	 * 
	 * @return true if getting the rects was successful
	 */
	public boolean getBboxOfLocations(Location loc1, Location loc2,
			boolean excludeWhiteSpace, RectF info);

	/**
	 * Method to return the coordinates of the range between two locations
	 * 
	 * @param loc1 location1
	 * @param loc2 location2
	 * @param excludeWhiteSpace whether we want exclude whitespace
	 * @param info output param
	 * @return true if getting the coordinates was successful
	 */
	public boolean getCoordinatesOfLocations( Location loc1, Location loc2 , boolean excludeWhiteSpace, RectF info );
	
	/**
	 * Like getBboxOfLocations and getCoordinatesOfLocations, this writes its result into the
	 * caller-supplied point rather than returning a new object. The caller must pass a non-null
	 * PointF and reuse it only after reading the values.
	 */
	public boolean getMiddleOfLocations(Location start, Location end,
			boolean excludeWhiteSpaces, PointF p);
	
	/**
	 * Returns whether the currently active location is at the beginning of the document.
	 * @return true: beginning of document, false otherwise.
	 */
	public boolean isAtBeginning();
	
	/**
	 * Returns whether the currently active location is at the end of the document.
	 * @return true: end of document, false otherwise
	 */
	public boolean isAtEnd();
	
	/**
	 * Remove marker from id with current renderer
	 *
	 * @param type
	 *            the marker type
	 * @param id
	 *            marker id
	 */
	public void removeHighlight( HighlightType type , int id );
    
	/**
	 * Get range info between start and end
	 * 
	 * @param start start of range
	 * @param end end of range
	 * @return RangeInfo
	 */
	public RangeInfo getRangeInfo( Location start, Location end );

	/**
	 * Get beginning of screen
	 * @return beginning of current screen
	 */
	public Location getScreenBeginning();

	/**
	 * Get ending of screen
	 * @return ending of current screen
	 */
	public Location getScreenEnd();
	
	/**
	 * Get current location
	 * 
	 * @return current location
	 */
	public Location getCurrentLocation();

	/**
	 * Render a bitmap with the given parameters:
	 * 
	 * @param xFrom x offset to start the rendering (if the bitmap has been scrolled)
	 * @param yFrom y offset to start the rendering (if the bitmap has been scrolled)
	 * @param windowWidth window width
	 * @param windowHeight window height
	 * @param rotation rotation angle (0=0 deg; 1=90 deg; 2=180 deg; 3=270 deg)
	 * @param exploreMode render contents at the image base point?
	 * 
	 * @return int array of size 4 containing in offset 0 the address of the rendered bitmap;
	 *         1= stride; 2= rotation; 3= dirty bit
	 * 
	 * @throws IllegalArgumentException when illegal parameters are supplied
	 */
	public int[] render( int xFrom,
			             int yFrom,
			             int windowWidth,
			             int windowHeight,
			             int rotation,
			             boolean exploreMode) throws IllegalArgumentException;
	
	/**
	 * Restore visuals to default state (hyphenation, etc.), needs to be called on viewer open/close.
	 */
	public void setDefaultFont();
    
	/**
	 * Set the font rate to the given value
	 * 
	 * @param value font change factor
	 */
	public void setFontsize( double value );
	
	/** Sets the default column gap for paginated documents.
     *
     *  Takes effect on next rendering call.
     *
     * @param left in pixels
     * @param within
     * @param right
     * @param needLandscape whether we need a landscape page
     */
    public void setMargins(double left, double within, double right, double needLandscape);
	
	/**
	 * Set color of specified highlight.
	 * 
	 * @param type
	 *            the marker
	 * @param id
	 *            the marker id
	 * @param color
	 *            the highlight color
	 */
	public void setHighlightColor( HighlightType type , int id , String color );
	
	/**
	 * Set rendering parameters.
	 * 
	 * @param whiteSpaceFactor white space factor
	 * @param screenDensity screen density
	 * @param isLandscape landscape orientation
	 * @param fontSize font size
	 * @param documentMarginsRL right and left document margins
	 * @param documentMarginsTopBottom top and bottom document margins
	 * @param viewWidth view width
	 * @param viewHeight view height
	 * @param isColumnMode column mode
	 */
    public void setParams(double whiteSpaceFactor,
						  double screenDensity,
						  boolean isLandscape, 
    		              double fontSize, 
    		              double documentMarginsRL, 
    		              double documentMarginsTopBottom, 
    		              double viewWidth, 
    		              double viewHeight, 
    		              boolean isColumnMode);
	
	/** Set selection color
     *
     * @param color selection color
     */
    public void setSelectionColor(String color);
    
	/**
	 * Set viewport size with given parameters.
	 * 
	 * @param newWidth new width of viewport
	 * @param newHeight new height of viewport
	 * @param extractNatives extract natives in header or footer
	 */
	public void setViewport( double newWidth , double newHeight , boolean extractNatives );
	
	/** Updates a selection
     *
     * @param mode see RMSDK docu
     * @param start real start of selection
     * @param end
     * @param selection the info output
     * @param extendedSelection we are extending
     *
     * @return see RMSDK docu
     */
    public int updateSelection(int mode, Location start, Location end, RMSelectionInfo selection, boolean extendedSelection);
    
} // interface Renderer
