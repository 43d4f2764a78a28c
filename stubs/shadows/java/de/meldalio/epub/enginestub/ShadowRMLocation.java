/*
 * Each call maps the location's handle to a StandInEngine text offset. An unknown or released
 * handle compares as COMPARE_UNKNOWN, bookmarks as empty and gives page position -1.
 */
package de.meldalio.epub.enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.RMLocation;

/**
 * Robolectric shadow standing in for the native side of the Adobe engine's location
 * ({@link RMLocation}): a location is a handle on a text offset of {@link StandInEngine}.
 */
@Implements(RMLocation.class)
public class ShadowRMLocation {

    @RealObject
    private RMLocation realLocation;

    private Integer offset(long handle) {
        return StandInEngine.get().offset(handle);
    }

    @Implementation
    protected int nativeCompare(long otherAddress) {
        Integer mine = offset(realLocation.getPeerAddress());
        Integer other = offset(otherAddress);
        if (mine == null || other == null) {
            return Location.COMPARE_UNKNOWN;
        }
        return mine.equals(other) ? Location.COMPARE_EQUAL
                : mine < other ? Location.COMPARE_COMES_FIRST : Location.COMPARE_COMES_SECOND;
    }

    @Implementation
    protected String nativeGetBookmark() {
        Integer mine = offset(realLocation.getPeerAddress());
        return mine == null ? "" : StandInEngine.bookmark(mine);
    }

    @Implementation
    protected double nativeGetPagePosition() {
        Integer mine = offset(realLocation.getPeerAddress());
        return mine == null ? -1 : StandInEngine.get().pagePosition(mine);
    }

    @Implementation
    protected void nativeRelease() {
        StandInEngine.get().locations.remove(realLocation.getPeerAddress());
    }
}
