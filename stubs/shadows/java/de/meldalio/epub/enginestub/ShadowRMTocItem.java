/*
 * Answers the native table-of-contents calls from StandInEngine's tocItems map, keyed by the
 * item's peerAddress field; each child fetched gets a new handle, and release drops the handle.
 */
package de.meldalio.epub.enginestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import de.meldalio.epub.dom.rmsdk.NativePointer;
import de.meldalio.epub.dom.rmsdk.RMLocation;
import de.meldalio.epub.dom.rmsdk.RMTocItem;

/**
 * Robolectric shadow standing in for the native side of the Adobe engine's table of contents item
 * ({@link RMTocItem}): the entries {@link StandInEngine} read from the book.
 */
@Implements(RMTocItem.class)
public class ShadowRMTocItem {

    @RealObject
    private RMTocItem realItem;

    private StandInEngine.TocNode node() {
        long handle = (Long) ReflectionHelpers.getField(realItem, "peerAddress");
        return StandInEngine.get().tocItems.get(handle);
    }

    @Implementation
    protected RMTocItem nativeGetChild(int index) {
        StandInEngine.TocNode node = node();
        if (node == null || index < 0 || index >= node.children.size()) {
            return null;
        }
        return new RMTocItem(new NativePointer(StandInEngine.get().newTocItem(node.children.get(index))));
    }

    @Implementation
    protected int nativeGetChildCount() {
        StandInEngine.TocNode node = node();
        return node == null ? 0 : node.children.size();
    }

    @Implementation
    protected RMLocation nativeGetLocation() {
        StandInEngine.TocNode node = node();
        return node == null ? null : new RMLocation(StandInEngine.get().newLocation(node.offset));
    }

    @Implementation
    protected String nativeGetTitle() {
        StandInEngine.TocNode node = node();
        return node == null ? null : node.title;
    }

    @Implementation
    protected void nativeRelease() {
        long handle = (Long) ReflectionHelpers.getField(realItem, "peerAddress");
        StandInEngine.get().tocItems.remove(handle);
    }
}
