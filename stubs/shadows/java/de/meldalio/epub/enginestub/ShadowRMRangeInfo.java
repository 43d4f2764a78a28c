/*
 * A range's boxes are worked out again from StandInEngine on every call. After release, or for an
 * unknown handle, the count is zero and nativeGetBox returns false.
 */
package de.meldalio.epub.enginestub;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import de.meldalio.epub.dom.DocumentRectangle;
import de.meldalio.epub.dom.rmsdk.RMRangeInfo;

/**
 * Robolectric shadow standing in for the native side of the Adobe engine's range info
 * ({@link RMRangeInfo}): one box per laid-out line part of the range in {@link StandInEngine}.
 */
@Implements(RMRangeInfo.class)
public class ShadowRMRangeInfo {

    @RealObject
    private RMRangeInfo realRange;

    private List<float[]> boxes() {
        long handle = (Long) ReflectionHelpers.getField(realRange, "peerAddress");
        int[] range = StandInEngine.get().ranges.get(handle);
        return range == null ? java.util.Collections.<float[]>emptyList() : StandInEngine.get().boxes(range[0], range[1]);
    }

    @Implementation
    protected boolean nativeGetBox(int boxIdx, DocumentRectangle doc) {
        List<float[]> boxes = boxes();
        if (boxIdx < 0 || boxIdx >= boxes.size() || doc == null) {
            return false;
        }
        float[] box = boxes.get(boxIdx);
        doc.xMin = box[0];
        doc.yMin = box[1];
        doc.xMax = box[2];
        doc.yMax = box[3];
        return true;
    }

    @Implementation
    protected int nativeGetBoxCount() {
        return boxes().size();
    }

    @Implementation
    protected void release() {
        long handle = (Long) ReflectionHelpers.getField(realRange, "peerAddress");
        StandInEngine.get().ranges.remove(handle);
    }
}
