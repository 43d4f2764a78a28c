package de.meldalio.epub.dom;

import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.RMLocation;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;

/**
 * Factory to create locations (in the sense of Location) from serialized
 * or partially serialized forms. As of now, RMSDK only.
 *
 */
public class LocationFactory {
	
	/**
	 * Checks whether the bookmark is in unified form: digits, followed by "|#i" and further text.
	 */
	public static boolean checkUnifyBookmark( String bookmark ){
		// The whole string must match, with at least one character after "|#i". For example,
		// "12|#iabc" matches but "12|#i" does not.
		return bookmark != null && bookmark.matches( "\\d+\\|#i.+" );
	}
	
    /**
    *
    * @param bookmark bookmark to convert
    *
    * @return created location on success, null otherwise
    */
    public static Location createLocationFromBookmark(String bookmark) {

    	Location result = null;

    	if ( bookmark != null && bookmark.length() > 0  ) {
    		
    		// Unified bookmarks are never passed to RMSDK; for them this method returns null.
    		if(! checkUnifyBookmark(bookmark) ) {
    		
	    		// Ask RMSDK
		        long location = RMSDKWrapper.getInstance().getLocationFromBookmark(bookmark);
		        // A location value of 0 from RMSDK means no location was found.
		        if (location != 0) {
		            result = new RMLocation(location);
	    		}
		    }
    	}
        return result;
    }

	/**
	 * Extract page number from bookmark string
	 * 
	 * @param bookmark the bookmark string
	 * @return page number, or -1 if not found
	 */
	public static double getPageNumberFromBookmark(String bookmark) {
		double result = -1;

		// Unified bookmarks give -1 without creating a location.
		if (!checkUnifyBookmark(bookmark)) {
			Location loc = LocationFactory.createLocationFromBookmark(bookmark);
			if (loc != null) {
				result = loc.getPagePosition();
				// The created location is released here once its page position has been read.
				loc.release();
			}
		}
		return result;
	}

}
