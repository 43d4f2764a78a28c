/*
 * Wraps a native table-of-contents entry identified by a peer address. Its title, location and
 * child count are fetched from native code on first use and cached in fields. Equality and the
 * hash code are built from those cached values. release frees an already fetched location before
 * the native peer.
 */
package de.meldalio.epub.dom.rmsdk;

import de.meldalio.epub.dom.interfaces.TocItem;

/**
 * Item from a TocList which can contain child (sub-)items.
 */
public class RMTocItem implements TocItem {
	private long peerAddress = 0L;
	private int hashCode = 0;
	private String title = null;
	/**
	 * -42 marks "not fetched yet"; getChildCount fetches again whenever the value is zero or
	 * below, so a childless item queries native code on every call.
	 */
	private int childCount = -42;
	private RMLocation location = null;

	public RMTocItem(NativePointer pointer) throws IllegalArgumentException {
		// A null pointer or a zero address is rejected, so every instance holds a non-zero peer
		// address.
		if (pointer == null || pointer.address == 0L) {
			throw new IllegalArgumentException("Pointer not valid!");
		}
		this.peerAddress = pointer.address;
	}

	private RMTocItem(long pointerAddress) throws IllegalArgumentException {
		this(new NativePointer(pointerAddress));
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (this == obj) {
			equal = true;
		}
		else if (obj instanceof RMTocItem) {
			String title1 = getTitle();
			String title2 = ((RMTocItem) obj).getTitle();
			// Items are equal only when both locations are non-null and equal; a null title on
			// this side skips the title check.
			if (title1 == null || title1.equals(title2)) {
				RMLocation loc1 = getLocation();
				RMLocation loc2 = ((RMTocItem) obj).getLocation();
				equal = false;
				if (loc1 != null && loc2 != null) {
					equal = loc1.equals(loc2);
				}
			}
		}
		return equal;
	}

	@Override
	public RMTocItem getChild(int index) throws IndexOutOfBoundsException {
		// The index is checked against the native child count first; with 3 children, index 3
		// throws before any native lookup.
		if (index < 0 || index >= getChildCount()) {
			throw new IndexOutOfBoundsException("index: " + index);
		}
		return nativeGetChild(index);
	}

	@Override
	public int getChildCount() {
		if (childCount <= 0) {
			childCount = nativeGetChildCount();
		}
		return childCount;
	}

	@Override
	public RMLocation getLocation() {
		if (location == null) {
			location = nativeGetLocation();
		}
		return location;
	}

	@Override
	public String getTitle() {
		if (title == null) {
			title = nativeGetTitle();
		}
		return title;
	}

	@Override
	public int hashCode() {
		// 0 means "not computed", so a hash that happens to compute to 0 is computed again on the
		// next call.
		if (hashCode == 0) {
			int prim = 13;
			RMLocation loc = getLocation();
			if (loc != null) {
				// Example: a location hash of 5 and a title hash of 7 give (13*23+5)*23+7 = 6999.
				prim = prim * 23 + loc.hashCode();
			}
			else {
				prim *= 23;
			}

			String title = getTitle();
			if (title != null) {
				prim = prim * 23 + title.hashCode();
			}
			else {
				prim *= 23;
			}

			hashCode = prim;
		}
		return hashCode;
	}

	@Override
	public synchronized void release() {
		// The location is released only if it was already fetched, and always before the native
		// peer.
		if (location != null) {
			location.release();
		}
		nativeRelease();
	}

	@Override
	public String toString() {
		String str = getTitle();
		if (str == null) {
			str = super.toString();
		}
		return str;
	}

	private native RMTocItem nativeGetChild(int index);

	private native int nativeGetChildCount();

	private native RMLocation nativeGetLocation();

	private native String nativeGetTitle();

	private native void nativeRelease();
}
