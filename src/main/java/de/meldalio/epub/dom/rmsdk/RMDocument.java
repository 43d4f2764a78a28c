/*
 * Adapts the RMSDK wrapper singleton to the Document interface. Most calls forward straight to
 * RMSDKWrapper.getInstance(), and native results come back as raw addresses that are wrapped in
 * RMLocation objects. Opening a document sets the open flag and the page count. The three screen
 * locations are loaded lazily by loadLocations and dropped by releaseCurrentLocations whenever
 * navigation or closing may make them stale. The table of contents is flattened depth-first into
 * BeanTocEntry lists, cached in a field, and stored as a serialized blob in the cache database so
 * later calls can read it back instead of asking the SDK again.
 */
package de.meldalio.epub.dom.rmsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import de.meldalio.epub.beans.BeanTocEntry;
import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.TocItem;
import de.meldalio.epub.persistence.cachedb.DbHelper;
import de.meldalio.epub.persistence.cachedb.TableTocs;
import de.meldalio.epub.util.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  Implementation of the <code>Document</code> interface for the RMSDK.
 * 
 *
 */
public class RMDocument implements Document {
    
    private static final String LOG_TAG = RMDocument.class.getSimpleName();
    
    private String docName = null;
    
    private boolean open = false;
    
    /**
     * Page count reported by the SDK on a successful open; it stays -1 before that, which makes
     * navigateToPage reject every page.
     */
    private double pageCount = -1;
    
    /**
     * Page position of the cached current location, set in loadLocations and reset to -1 by
     * releaseCurrentLocations.
     */
    private double currentPagePosition = -1;

    /**
     * Cached flat TOC; null means not yet loaded, which getTocEntries uses to decide whether to
     * consult the database or the SDK.
     */
    private List<BeanTocEntry> tocEntries = null;
    
    /**
     * Native TOC root kept by generateAndStoreTOC and prepareTocFromOutside; the latter releases
     * the previous root before replacing it.
     */
    private TocItem toc;
    
    /**
     * Locations owned by this document: the getters hand out these same objects, and this class
     * releases each one before replacing or clearing it.
     */
    private RMLocation currentLocation = null;
    private RMLocation screenBeginningLocation = null;
    private RMLocation screenEndLocation = null;
    /**
     * Lock used by loadLocations and setCurrentLocation; releaseCurrentLocations does not take it
     * when called from the navigation methods.
     */
    private final Object locationMonitor = new Object();
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#close()
     */
    @Override
    public void close () {
        // Acts only on an open document, so a second close does nothing; locations are released
        // before the native document is closed.
        if (this.open) {
            this.open = false;
            releaseCurrentLocations();
            // Locks the wrapper singleton, the same monitor both open methods hold, so a close
            // cannot interleave with an open.
            synchronized (RMSDKWrapper.getInstance()) {
                RMSDKWrapper.getInstance().closeDocument();
            }
        }
    }
    
    /**
     * Returns a BeanTocEntry with the help of the given TocItem
     * 
     * @param tocItem The TocItem which will be used to create the BeanTocEntry
     * @param level The level of the given tocItem
     * @return a BeanTocEntry with the help of the given TocItem
     */
    private BeanTocEntry createBeanTocEntry (TocItem tocItem, int level) {
        BeanTocEntry entry = null;
        if (tocItem == null) {
            // do nothing
        } else {
            Location loc = tocItem.getLocation();
            String locStr = null;
            // An item without a location keeps a null location string and page position -1.
            double locPage = -1.0d;
            if (loc != null) {
                locStr = loc.toString();
                locPage = loc.getPagePosition();
                // The location is released right after its string and page position are copied, so
                // the entry holds no native handle.
                loc.release();
            }
            entry = new BeanTocEntry(level, tocItem.getTitle(), locStr, locPage);
        }

        return entry;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#findText(java.lang.String, de.meldalio.epub.dom.interfaces.Location)
     */
    @Override
    public List<Pair<Location, Location>> findText (String text, Location startingLocation) {
        // Only RMLocation arguments work, because the cast throws ClassCastException for other
        // Location types; the result is null when the SDK reports no matches.
        long[] locs = RMSDKWrapper.getInstance().findText(text, ((RMLocation) startingLocation).getPeerAddress());
        return getLocationList(locs);
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#findTextBetween(java.lang.String, de.meldalio.epub.dom.interfaces.Location,
     * de.meldalio.epub.dom.interfaces.Location)
     */
    @Override
    public List<Pair<Location, Location>> findTextBetween (String text,
            Location startingLocation, Location endingLocation) {
        // Both bounds must be RMLocation instances; an empty or odd-length SDK result yields null
        // rather than an empty list.
        long[] locs = RMSDKWrapper.getInstance().findTextBetween(text, ((RMLocation) startingLocation).getPeerAddress(),
                ((RMLocation) endingLocation).getPeerAddress());
        return getLocationList(locs);
    }
    
    /**
     * If necessary, generate TOC and store it to database.
     */
    protected void generateAndStoreTocIfNotInDb(long pkContent) {
        // Works only on locals: unlike generateAndStoreTOC it leaves the toc and tocEntries fields
        // untouched and releases the native root after flattening.
        if (!isTocAvail(pkContent)) {
            RMTocItem toc = RMSDKWrapper.getInstance().getToc();
            ArrayList<BeanTocEntry> tocEntries = new ArrayList<BeanTocEntry>();
            retrievTocChildren(toc, 0, tocEntries);
            if (toc != null) {
                toc.release();
            }
            // storeTocEntries skips empty lists, so for a document without TOC entries the
            // database stays empty and the SDK is asked again on every call.
            storeTocEntries(tocEntries, pkContent);
        }
    }
    
    /**
     * Generate the toc if <code>this.tocEntries</code> is <code>null</code>.
     */
    private void generateAndStoreTOC(long pkContent) {
        // Because of the null check, after getTocEntries found nothing in the database this builds
        // the list once and keeps both the native root and the flat list in fields.
        if (this.tocEntries == null) {
            toc = RMSDKWrapper.getInstance().getToc();
            tocEntries = new ArrayList<BeanTocEntry>();
            retrievTocChildren(toc, 0, tocEntries);
            storeTocEntries(tocEntries, pkContent);
        }
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getAuthor()
     */
    @Override
    public String getAuthor () {
        return RMSDKWrapper.getInstance().getAuthor();
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getCreationDate()
     */
    @Override
    public String getCreationDate () {
        return RMSDKWrapper.getInstance().getCreationDate();
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getCurrentLocation()
     */
    @Override
    public Location getCurrentLocation () {
        Location currentLoc = null;
        if (!isOpen()) {
            return currentLoc;
        }
        
        // Lazy fill: loadLocations fetches all three screen locations at once, so this call also
        // fills the beginning and end caches.
        if (currentLocation == null) {
            loadLocations();
        }

        // Returns the cached object itself, which later navigation releases; it can still be null
        // if the SDK returned no locations.
        return currentLocation;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getCurrentLocationUnmanaged()
     */
    @Override
    public Location getCurrentLocationUnmanaged () {
        // Builds a fresh location from the current page that is not cached here, so this class
        // never releases it.
        long pointerAddress = RMSDKWrapper.getInstance().getLocationFromPagePosition(
                RMSDKWrapper.getInstance().getCurrentPage());
        return new RMLocation(pointerAddress);
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getCurrentPageHeight()
     */
    @Override
    public double getCurrentPageHeight () {
        return RMSDKWrapper.getInstance().getCurrentHeight();
    }
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getCurrentPageWidth()
     */
    @Override
    public double getCurrentPageWidth () {
        return RMSDKWrapper.getInstance().getCurrentWidth();
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getDocumentCurrentPage()
     */
    @Override
    public double getDocumentCurrentPage () {
        return RMSDKWrapper.getInstance().getCurrentPage();
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getEndOfDocumentLocation()
     */
    @Override
    public Location getEndOfDocumentLocation () {
        long pointerAddress = RMSDKWrapper.getInstance().getEndOfDocument();
        // Also uncached; unlike getLocationFromPagePosition, a zero address still yields a
        // location object.
        return new RMLocation(new NativePointer(pointerAddress));
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getLocationFromBookmark(java.lang.String)
     */
    @Override
    public Location getLocationFromBookmark (String bookmark) {
        return LocationFactory.createLocationFromBookmark(bookmark);
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getLocationFromPagePosition(double)
     */
    @Override
    public Location getLocationFromPagePosition (final double page) {
        long pointerAddress = RMSDKWrapper.getInstance().getLocationFromPagePosition(page);
        // A zero address from the SDK means there is no location, and it is reported as null.
        return pointerAddress != 0 ? new RMLocation(new NativePointer(pointerAddress)) : null;
    }
    
    /**
     * Prepare a list of location. 
     * 
     * @param locs native addresses of begin and end locations, in pairs
     * @return a list of location.
     */
    private List<Pair<Location, Location>> getLocationList(long[] locs) {
        List<Pair<Location, Location>> rmsdkLocations = null;
        // Each match needs a begin and an end address, so a null, empty or odd-length array is
        // rejected as a whole and null is returned.
        if (locs == null || locs.length == 0 || !(locs.length % 2 == 0)) {
            // do nothing because all array values are invalid.
        } else {
            rmsdkLocations = new ArrayList<Pair<Location,Location>>(locs.length/ 2);
            // Addresses are read two at a time: the array {a, b, c, d} yields the pairs (a, b) and
            // (c, d).
            for(int i = 0; i < locs.length; i += 2) {
                RMLocation beginLocation = new RMLocation(locs[i]);
                RMLocation endLocation = new RMLocation(locs[i + 1]);
                Pair<Location, Location> rmsdkLocation = new Pair<Location, Location>(beginLocation, endLocation);
                rmsdkLocations.add(rmsdkLocation);
            }
        }
        return rmsdkLocations;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getName()
     */
    @Override
    public String getName () {
        return docName;
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getPageCount()
     */
    @Override
    public final double getPageCount () {
        // Returns the value captured at open time, not a fresh SDK query.
        return pageCount;
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getPageDimension(double)
     */
    @Override
    public PageDimension getPageDimension (final double pageNum) {
        return RMSDKWrapper.getInstance().getPageDimension(pageNum);
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getScreenBeginningLocation()
     */
    @Override
    public Location getScreenBeginningLocation () {
        Location screenLocBegin = null;
        if (!isOpen()) {
            return screenLocBegin;
        }
        
        // Same lazy load as getCurrentLocation; any one missing cache slot makes loadLocations
        // reload all three.
        if (screenBeginningLocation == null) {
            loadLocations();
        }

        return screenBeginningLocation;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getScreenEndLocation()
     */
    @Override
    public Location getScreenEndLocation () {
        Location screenLocEnd = null;
        if (!isOpen()) {
            return screenLocEnd;
        }

        if (screenEndLocation == null) {
            loadLocations();
        }

        return screenEndLocation;                
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#getText(de.meldalio.epub.dom.interfaces.Location, de.meldalio.epub.dom.interfaces.Location)
     */
    @Override
    public String getText (final Location start, final Location end) {
        // Casts both arguments, so Location implementations other than RMLocation throw
        // ClassCastException.
        return getText((RMLocation) start, (RMLocation) end);
    }

    public String getText (final RMLocation start, final RMLocation end) {
        // When start comes second, the two addresses are handed to the SDK in swapped order;
        // any other result keeps start first.
        int comp = start.compare(end);
        if (comp == Location.COMPARE_COMES_SECOND || comp == Location.COMPARE_COMES_SECOND_APPROX) {
            return RMSDKWrapper.getInstance().getText(
                    end.getPeerAddress(), start.getPeerAddress());
        }
        return RMSDKWrapper.getInstance().getText(start.getPeerAddress(), end.getPeerAddress());
    }

    /**
     * @see de.meldalio.epub.dom.interfaces.Document#getTitle()
     */
    @Override
    public String getTitle () {
        return RMSDKWrapper.getInstance().getTitle();
    }

    /**
     * Try to get the TOC from database. If it does not exist, generate and store it from 
     * RMSDK and this.
     * 
     * @return a list of BeanTocEntry
     */
    @Override
    public List<BeanTocEntry> getTocEntries (long pkContent) {
        // Lookup order is the memory cache, then the database blob, then the SDK; the SDK path
        // also writes its result to the database.
        if (this.tocEntries == null) {
            this.tocEntries = getTocEntriesFromDb(pkContent);
            if (this.tocEntries == null) {
                generateAndStoreTOC(pkContent);
            }
        }
        
        return this.tocEntries;
    }
    
    /**
     * Check whether the TOC does exist in database
     */
    private boolean isTocAvail(long pkContent) {
        Cursor cursor = DbHelper.getInstance().selectToc(pkContent);
        // Any matching row counts, whether or not its blob can be deserialized.
        boolean available = cursor.getCount() > 0;
        cursor.close();
        return available;
    }
    
    /**
     * Try to get the TOC from database. 
     * 
     * @return a list of BeanTocEntry
     */
    private List<BeanTocEntry> getTocEntriesFromDb (long pkContent) {
        List<BeanTocEntry> tocItems = null;
        Cursor cursor = DbHelper.getInstance().selectToc(pkContent);

        // Only the first row is read. If the TOC column is missing or the blob fails to
        // deserialize, null is returned, which makes getTocEntries regenerate the TOC from the
        // SDK.
        if (cursor.moveToFirst()) {
            // read BLOB from result
            int index = cursor.getColumnIndex(TableTocs.TOC);
            if (index != -1) {
                byte[] tocBlob = cursor.getBlob(index);
                InputStream inputStream = new ByteArrayInputStream(tocBlob);
                ObjectInputStream objInputStream;
                try {
                    objInputStream = new ObjectInputStream(inputStream);
                    // Unchecked cast: the blob must hold a serialized List of BeanTocEntry as
                    // written by storeTocEntries.
                    tocItems = (List<BeanTocEntry>) objInputStream.readObject();
                    inputStream.close();
                    objInputStream.close();
                } catch (StreamCorruptedException e) {
                    if (Globals.DEBUG_MODE) {
                        Log.d(LOG_TAG, "Could not read TOC from database due to a StreamCorruptException.");
                    }
                } catch (IOException e) {
                    if (Globals.DEBUG_MODE) {
                        Log.d(LOG_TAG, "Could not read TOC from database due to a IOException.");
                    }
                } catch (ClassNotFoundException e) {
                    if (Globals.DEBUG_MODE) {
                        Log.d(LOG_TAG, "Could not read TOC from database due to a ClassNotFoundException.");
                    }
                } finally {
                    // Closes the cursor whether deserialization succeeded or failed.
                    cursor.close();
                }
            }
        }
        
        // Covers the paths where no row exists or the column is missing, which never reach the
        // finally block above.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        
        return tocItems;
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#isOpen()
     */
    @Override
    public boolean isOpen () {
        return open;
    }
    
    /**
     * Load start, end, and current location.
     */
    public void loadLocations() {
        synchronized (locationMonitor) {
            // Reloads only when at least one cache slot is empty; otherwise the existing objects
            // are kept and the SDK is not queried.
            if (this.screenBeginningLocation == null || this.screenEndLocation == null 
                    || this.currentLocation == null) {
                // The SDK array is read by position: index 0 is the screen beginning, 1 the screen
                // end and 2 the current location, so it must hold at least three entries.
                long[] locs = RMSDKWrapper.getInstance().getScreenLocations();
                if (locs != null) {
                    // Releases whatever is left from earlier loads before overwriting, so no
                    // cached native location is dropped without being released.
                    releaseCurrentLocations();
                    this.screenBeginningLocation = new RMLocation(locs[0]);
                    this.screenEndLocation = new RMLocation(locs[1]);
                    this.currentLocation = new RMLocation(locs[2]);
                    if (Globals.DEBUG_MODE) {
                        Log.d(LOG_TAG, new StringBuilder().append("loadLocations(): screenBeginning = ").append(
                        this.screenBeginningLocation != null ? this.screenBeginningLocation.getPagePosition() : "null").toString());
                        Log.d(LOG_TAG, new StringBuilder().append("loadLocations(): screenEnd = ").append(
                        this.screenEndLocation != null ? this.screenEndLocation.getPagePosition() : "null").toString());
                        Log.d(LOG_TAG, new StringBuilder().append("loadLocations(): current = ").append(
                        this.currentLocation != null ? this.currentLocation.getPagePosition() : "null").toString());
                    }
                    if (this.currentLocation != null) {
                        // Keeps the numeric page position in step with the new current location.
                        this.currentPagePosition = this.currentLocation.getPagePosition();
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#navigateToLocation(de.meldalio.epub.dom.interfaces.Location)
     */
    @Override
    public void navigateToLocation (Location location) {
        if (location == null) {
            // A null location is only logged; nothing is navigated or released.
            Log.w(LOG_TAG, "location expected!");
        } else {
            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "navigateToLocation(): location = " + location.getPagePosition());
            }
            RMSDKWrapper.getInstance().gotoLocation(location);
            // Cached locations are dropped after the jump so the next getter reloads them for the
            // new screen.
            releaseCurrentLocations();
        }
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#navigateToPage(double)
     */
    @Override
    public boolean navigateToPage (final double page) {
        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "navigateToPage(): page = " + page);
        }
        // The caches are dropped even when the page is then rejected.
        releaseCurrentLocations();
        boolean result = false;
        // Valid pages run from 0 inclusive to the page count exclusive: with a count of 10, page
        // 9.5 is accepted and page 10 is rejected. Before open the count is -1, so every page
        // fails.
        if (page < 0 || page >= getPageCount()) {
            // not a valid page number
        } else {
            RMSDKWrapper.getInstance().gotoPage(page);
            result = true;
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#nextScreen()
     */
    @Override
    public void nextScreen () {
        // Released before moving, so the getters reload locations for the new screen afterwards.
        releaseCurrentLocations();
        RMSDKWrapper.getInstance().nextScreen();
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#open(java.lang.String, java.lang.String, boolean, 
     * java.lang.String, boolean)
     */
    @Override
    public boolean open (String fileUri, String password, boolean translucent,
            String cssContent, boolean navigateToFirstPage) throws IOException {
        boolean result = false;
        // The whole open sequence holds the wrapper lock, matching close, so CSS setup, the open
        // call and reading the page count happen as one step.
        synchronized (RMSDKWrapper.getInstance()) {
            // A null or empty password becomes an empty string and the open still goes ahead.
            if (password == null || password.length() == 0) {
                password = "";
                if (Globals.DEBUG_MODE) {
                    Log.w(LOG_TAG, "open document with empty password, is this what you want?");
                }
            }
            if (fileUri == null || fileUri.length() == 0) {
                // The URI check comes before any SDK call, so an invalid URI leaves the SDK state
                // untouched.
                throw new IllegalArgumentException("can not open empty/null file URL");
            }
            
            if (cssContent != null && !"".equals(cssContent)) {
                // CSS is sent before the open call; a null or empty value leaves whatever CSS the
                // SDK already holds.
                RMSDKWrapper.getInstance().setCssContent(cssContent);
            }
            
            if (RMSDKWrapper.getInstance().openDocumentWithPassword(fileUri, password, translucent)) {
                // The open flag and page count change only on success; a failed open leaves both
                // fields as they were.
                result = this.open = true;
                pageCount = RMSDKWrapper.getInstance().getPageCount();
                // close clears currentLocation, so a non-null value here comes from
                // setCurrentLocation called before this open, which lets a caller restore a saved
                // position.
                if (navigateToFirstPage) {
                    // go to the current location, or to the first page if there is none
                    RMSDKWrapper.getInstance().gotoPage(
                            currentLocation != null ? currentLocation.getPagePosition() : 0.0);
                }
            }
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#open(java.lang.String, java.lang.String, java.lang.String, boolean, 
     * java.lang.String, boolean)
     */
    @Override
    public boolean open (String fileUri, String key, String iv,
            boolean translucent, String cssContent, boolean navigateToFirstPage)
            throws IOException {
        // Same sequence as the password variant, but the document is opened with a key and an IV;
        // only the key is turned into an empty string when missing, and the IV is passed on
        // unchecked.
        boolean result = false;
        synchronized (RMSDKWrapper.getInstance()) {
            if (key == null || key.length() == 0) {
                key = "";
                if (Globals.DEBUG_MODE) {
                    Log.w(LOG_TAG, "open document with empty password, is this what you want?");
                }
            }
            if (fileUri == null || fileUri.length() == 0) {
                throw new IllegalArgumentException("can not open empty/null file URL");
            }
            
            if (cssContent != null && !"".equals(cssContent)) {
                RMSDKWrapper.getInstance().setCssContent(cssContent);
            }
            
            if (RMSDKWrapper.getInstance().openDocumentWithKeyAndIV(fileUri, key, iv, translucent)) {
                result = this.open = true;
                pageCount = RMSDKWrapper.getInstance().getPageCount();
                if (navigateToFirstPage) {
                    // go to the current location, or to the first page if there is none
                    RMSDKWrapper.getInstance().gotoPage(
                            currentLocation != null ? currentLocation.getPagePosition() : 0.0);
                }
            }
        }
        return result;
    }
    
    /**
     * Prepare Toc. 
     * 
     * @param pkDeliverable key of the deliverable the TOC is stored for
     */
    public void prepareTocFromOutside(long pkDeliverable) {
        // Does nothing when no document is open; otherwise it rebuilds the TOC unconditionally,
        // replaces both cached fields and hands the entries to storeTocEntries even when the
        // database already has them.
        if (isOpen()) {
            if (toc != null) {
                // The previous native root is released before the field is overwritten.
                toc.release();
            }
            toc = RMSDKWrapper.getInstance().getToc();
            tocEntries = new ArrayList<BeanTocEntry>();
            retrievTocChildren(toc, 0, tocEntries);
            storeTocEntries(tocEntries, pkDeliverable);
        }
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#previousScreen()
     */
    @Override
    public void previousScreen () {
        releaseCurrentLocations();
        RMSDKWrapper.getInstance().previousScreen();
    }
    
    /**
     * release the current location.
     */
    private void releaseCurrentLocations () {
        // Each cached location is released and set to null separately, so a repeated call only
        // resets the page position again.
        if (currentLocation != null) {
            currentLocation.release();
            currentLocation = null;
        }
        if (screenBeginningLocation != null) {
            screenBeginningLocation.release();
            screenBeginningLocation = null;
        }
        if (screenEndLocation != null) {
            screenEndLocation.release();
            screenEndLocation = null;
        }
        currentPagePosition = -1.0;
    }
    
    /**
     * Add the TocItem which is given as parameter for creating an BeanTocEntry and then
     * check whether it has any children. If yes, add all of them to <code>tocEntries</code>.
     * It is used to add all TocItems having the same level on the same list instead of building
     * a TreeStructure.
     * 
     * @param baseTocItem the parent TocItem
     * @param level the level of the TocItem
     * @param tocEntries the list the entries are added to
     */
    private void retrievTocChildren (final TocItem baseTocItem, final int level, List<BeanTocEntry> tocEntries) {
        // Walks the tree depth-first in pre-order, so the flat list keeps reading order: a root at
        // level 0 is followed by its first child at level 1, that child's children at level 2, and
        // then the root's second child at level 1.
        if (baseTocItem != null) {
            // create an entry for the current baseTocItem and add it
            BeanTocEntry beanTocEntry = createBeanTocEntry(baseTocItem, level);
            // Entries lacking text or URL are dropped, but their children are still visited and
            // keep their deeper levels.
            if (beanTocEntry != null && beanTocEntry.getTocText() != null && beanTocEntry.getTocUrl() != null) {
                tocEntries.add(beanTocEntry);
            }
            int numberOfChildren = baseTocItem.getChildCount();
            TocItem baseTocChild = null;
            // if the current baseTocItem has any children, do the check and add the same way as above
            for (int i = 0; i < numberOfChildren; i++) {
                baseTocChild = baseTocItem.getChild(i);
                if (baseTocChild != null) {
                    retrievTocChildren(baseTocChild, level + 1, tocEntries);
                    // Each child is released after its subtree is processed; the base item itself
                    // is left for the caller to release.
                    baseTocChild.release();
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#setCurrentLocation(de.meldalio.epub.dom.interfaces.Location)
     */
    @Override
    public void setCurrentLocation (Location currentLocation) {
        // Takes ownership of the given location: the old one is released, and the new one is
        // released later by navigation or close. Null is accepted, while other Location types fail
        // the cast with ClassCastException.
        synchronized (locationMonitor) {
            if (this.currentLocation != null) {
                this.currentLocation.release();
            }
            this.currentLocation = (RMLocation) currentLocation;
        }
    }
    
    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#setName(java.lang.String)
     */
    @Override
    public void setName (String name) {
        this.docName = name;
    }

    /* (non-Javadoc)
     * @see de.meldalio.epub.dom.interfaces.Document#showPageNumbers(boolean)
     */
    @Override
    public void showPageNumbers (boolean showNum) {
        RMSDKWrapper.getInstance().showPageNumbers(showNum);
    }

    /**
     * Store the TOC (which is a list of BeanTocEntry) to database.
     * 
     * @param tocEntries the TOC entries to store
     * @param pkContent key of the deliverable the TOC belongs to
     */
    private void storeTocEntries(List<BeanTocEntry> tocEntries, long pkContent) {
        // Null or empty lists are not stored, so no database row is written for them.
        if (tocEntries == null || tocEntries.size() == 0) {
            return;
        }
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objOutputStream;
        try {
            objOutputStream = new ObjectOutputStream(arrayOutputStream);
            objOutputStream.writeObject(tocEntries);
            // The object stream is closed before toByteArray so its buffered bytes are flushed
            // into the array.
            objOutputStream.close();
            byte[] buff = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
            ContentValues contentValues = new ContentValues();
            // The row links the serialized list to the content key; getTocEntriesFromDb reads it
            // back through the same TOC column.
            contentValues.put(TableTocs.FKEY_CONTENT, pkContent);
            contentValues.put(TableTocs.TOC, buff);
            DbHelper.getInstance().insertToc(contentValues);
        } catch (IOException e) {
            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "Could not save the TOC in database due to a IOException.");
            }
        }
    }
}
