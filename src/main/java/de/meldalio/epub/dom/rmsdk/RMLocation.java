package de.meldalio.epub.dom.rmsdk;

import de.meldalio.epub.dom.interfaces.Location;

/**
 * Implementation of Location object 
 * which connects to respective JNI methods in SDK.
 */
public class RMLocation implements Location {

	/** Native address of the underlying SDK object. */
	private long peerAddress = 0;
	
	/**
	 * Hashcode cache
	 */
	private int hashCode = 0;
	
	/**
	 * Flag telling whether this position has been released.
	 */
	private boolean released = true;
	
	/**
	 * cached pagePosition
	 */
	private double pagePosition = -1;
	
	/**
	 * cached bookmark
	 */
	private String bookmark = null;

	/**
	 * Constructor.
	 * @param pointerToPos pointer (address) to underlying SDK object
	 * @throws IllegalArgumentException on address==0
	 */
	public RMLocation(long pointerToPos) throws IllegalArgumentException {
		// Zero is rejected so that every live instance holds a nonzero native address.
		if (pointerToPos == 0)
			throw new IllegalArgumentException("Not pointing to valid instance!");
		
		peerAddress = pointerToPos;
		released = false;
	}
	
	/**
	 * Constructor.
	 * @param pointer pointer (address) to underlying SDK object
	 * @throws IllegalArgumentException if pointer==null or pointer.address==0
	 */
	public RMLocation(NativePointer pointer) throws IllegalArgumentException {
		if ((pointer == null) || (pointer.address == 0))
			throw new IllegalArgumentException("Not pointing to valid instance!");
		
		this.peerAddress = pointer.address;
		this.released = false;
	}


	@Override
	public int compare(Location location) {
		// A released instance answers COMPARE_UNKNOWN without calling the SDK. A location of
		// another type is an error rather than a plain mismatch.
		if (released)
			return COMPARE_UNKNOWN;		// positions are not equal if one of them is not existing any more in SDK!
		else if (!(location instanceof RMLocation))
			throw new IllegalStateException("Location to compare to is not an RMLocation");
		else if (((RMLocation)location).released)
			return COMPARE_UNKNOWN;		// positions are not equal if one of them is not existing any more in SDK!
		else
			return nativeCompareSynced(((RMLocation)location).peerAddress);
	}
	

	@Override
	public boolean equals(Object obj) {
		if (released)
			return false;				// positions are not equal if one of them is not existing any more in SDK!
		else if (obj == this)
			return true;
		else if (obj instanceof RMLocation)
			return compare((RMLocation)obj) == COMPARE_EQUAL;
		else
			return false;
	}

	@Override
	public void finalize() {
		release();
	}

	@Override
	public double getPagePosition() {
		if (released) {
			return -1;
		} else {
			// A negative value marks the cache as empty. The first call reads, say, 12.0 from the
			// SDK, and later calls return it directly. A negative SDK result is fetched again on
			// each call.
			if (pagePosition < 0)
				pagePosition = nativeGetPagePositionSynced();
			return pagePosition;
		}
	}
	
	
	/**
	 * Getter for the entities underlying native address.
	 */
	public long getPeerAddress() {
		return peerAddress;
	}
	
	
	@Override
	public int hashCode() {
		// released instances keep the hash computed so far
		if (!released && hashCode == 0) {
			// The hash comes from the bookmark string, so equal bookmarks give equal hashes. A
			// hash of 0 is not cached and is recomputed on each call.
			if (bookmark == null)
				bookmark = nativeGetBookmarkSynced();
			hashCode = bookmark.hashCode();
		}
		return hashCode;
	}

	
	/**
	 * Synchronized JNI Bridge.
	 */
	private int nativeCompareSynced(long rPositionPeerAddress) {
		// Every native call is serialized on the shared RMSDKWrapper instance.
		synchronized (RMSDKWrapper.getInstance()) {
			return nativeCompare(rPositionPeerAddress);
		}
	}

	private native int nativeCompare(long rPositionPeerAddress);

	
	/**
	 * Synchronized JNI bridge.
	 */
	private String nativeGetBookmarkSynced() {
		synchronized (RMSDKWrapper.getInstance()) {
			return nativeGetBookmark();
		}
	}

	private native String nativeGetBookmark();
	
	
	/**
	 * Synchronized JNI bridge.
	 */
	private double nativeGetPagePositionSynced() {
		synchronized (RMSDKWrapper.getInstance()) {
			return nativeGetPagePosition();
		}
	}

	private native double nativeGetPagePosition();


	/**
	 * Synchronized JNI bridge.
	 */
	private void nativeReleaseSynced() {
		synchronized (RMSDKWrapper.getInstance()) {
			nativeRelease();
		}
	}
	
	/**
	 * Releases the underlying SDK object.
	 */
	private native void nativeRelease();

	
	@Override
	public synchronized void release() {
		// The flag is set first, so repeated release() calls and the later finalize() free the
		// native object only once.
		if (released == false) {
			released = true;
			bookmark = null;
			
			nativeReleaseSynced();
		}
	}

	@Override
	public int selectWord(int changeTheSelectionIndex, RMSelectionInfo selectionInfoState, boolean assertCurrentBackgoundColor) {
		// Released locations answer -1 without reaching the SDK.
		return (released) ? -1 : RMSDKWrapper.getInstance().selectWord(peerAddress, changeTheSelectionIndex, selectionInfoState, assertCurrentBackgoundColor);
	}
	
	
	/**
	 * Setter for the entities underlying native address.
	 * @param peerAddress
	 */
	public void setPeerAddress(long peerAddress) {
		// The previously held native object is freed before the new address is taken over.
		release();
		this.peerAddress = peerAddress;
		pagePosition = -1;
		hashCode = 0;
		released = false;
	}
	
	
	@Override
	public String toString() {
		if (released)
			return "";
		else {
			if (bookmark == null)
				bookmark = nativeGetBookmarkSynced();
			return bookmark;
		}
	}

	
	@Override
	public String toStringVerbose() {
		StringBuffer sb = new StringBuffer(300);
		sb.append(super.getClass().getSimpleName());
		sb.append(" | addr: ").append(getPeerAddress());
		sb.append(" | page: ").append(getPagePosition());
		return sb.toString();
	}
	

}
