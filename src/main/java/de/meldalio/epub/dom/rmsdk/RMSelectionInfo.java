/*
 * Holds the outcome of a text selection in plain mutable fields: a bounding box with a side flag,
 * start and end locations, an index, and an old and a new selection, each with a buffer and
 * bounds, the new one also with start and end points. An instance is the argument handed to the
 * wrapper's selectWord and updateSelection native calls, and its values are reached through the
 * getters and setters below. The two RMLocation fields belong to the instance and are released
 * when it is finalized.
 */
package de.meldalio.epub.dom.rmsdk;

import java.nio.ByteBuffer;

/**
 * @hide
 */
public final class RMSelectionInfo {

	/**
	 * Bounds and side flag of the selection itself, kept apart from the oldSel and newSel groups
	 * below.
	 */
	private float    left;
    private float    top;
    private float    right;
    private float    bottom;
    private boolean  onRightSide;

    /**
     * Set either by wrapping a raw peer address through the long setters or by handing in an
     * existing RMLocation; in both cases finalize releases whatever object is held here.
     */
    private RMLocation startLoc;
    private RMLocation endLoc;

    private int index;

    /**
     * Buffer paired with the oldSel bounds; this class only stores the reference and never reads
     * it.
     */
    private ByteBuffer oldSelection;

    private float oldSelLeft;
    private float oldSelTop;
    private float oldSelRight;
    private float oldSelBottom;
    private boolean oldSelOnRightSide;

    /**
     * Buffer paired with the newSel bounds and start/end points; like oldSelection it is only
     * stored and returned.
     */
    private ByteBuffer newSelection;

    private float newSelLeft;
    private float newSelTop;
    private float newSelRight;
    private float newSelBottom;
    private float newSelStartX;
    private float newSelStartY;
    private float newSelEndX;
    private float newSelEndY;

    
    
    /**
     * Releases each location once and then nulls the field, so a second call finds null and skips
     * the release instead of repeating it.
     */
    @Override
    public void finalize() {
    	if (startLoc != null) {
    		startLoc.release();
    		startLoc = null;
    	}
    	if (endLoc != null) {
    		endLoc.release();
    		endLoc = null;
    	}
    }
    
    public float getBottom()
    {
        return bottom;
    }
    public RMLocation getEndLoc()
    {
        return endLoc;
    }
    public int getIndex()
    {
        return index;
    }
    public float getLeft()
    {
        return left;
    }
    public float getNewSelBottom()
    {
        return newSelBottom;
    }
    public ByteBuffer getNewSelection()
    {
        return newSelection;
    }
    public float getNewSelEndX()
    {
        return newSelEndX;
    }
    public float getNewSelEndY()
    {
        return newSelEndY;
    }
    public float getNewSelLeft()
    {
        return newSelLeft;
    }
    public float getNewSelRight()
    {
        return newSelRight;
    }
    public float getNewSelStartX()
    {
        return newSelStartX;
    }
    public float getNewSelStartY()
    {
        return newSelStartY;
    }
    public float getNewSelTop()
    {
        return newSelTop;
    }
    public float getOldSelBottom()
    {
        return oldSelBottom;
    }
    public ByteBuffer getOldSelection()
    {
        return oldSelection;
    }
    public float getOldSelLeft()
    {
        return oldSelLeft;
    }
    public float getOldSelRight()
    {
        return oldSelRight;
    }
    public float getOldSelTop()
    {
        return oldSelTop;
    }
    public float getRight()
    {
        return right;
    }
    public RMLocation getStartLoc()
    {
        return startLoc;
    }
    public float getTop()
    {
        return top;
    }
    public boolean isOldSelOnRightSide()
    {
        return oldSelOnRightSide;
    }
    public boolean isOnRightSide()
    {
        return onRightSide;
    }
    public void setBottom(final float bottom)
    {
        this.bottom = bottom;
    }
    /**
     * The first call creates an RMLocation for the address. Later calls reuse that same object and
     * only change its peer address, so a caller holding the result of getEndLoc sees the new
     * address too.
     */
    public void setEndLoc(final long newEndLoc) {
        if (endLoc == null)
        	endLoc = new RMLocation(newEndLoc);
        else
        	endLoc.setPeerAddress(newEndLoc);
    }
    /**
     * Replaces the reference outright, including with null. The passed object becomes the one
     * finalize releases, so the caller should not release it separately.
     */
    public void setEndLoc(final RMLocation endLoc)
    {
        this.endLoc = endLoc;
    }
    public void setIndex(final int index)
    {
        this.index = index;
    }
    public void setLeft(final float left)
    {
        this.left = left;
    }
    public void setNewSelBottom(final float newSelBottom)
    {
        this.newSelBottom = newSelBottom;
    }
    public void setNewSelection(final ByteBuffer newSelection)
    {
        this.newSelection = newSelection;
    }
    public void setNewSelEndX(final float newSelEndX)
    {
        this.newSelEndX = newSelEndX;
    }
    public void setNewSelEndY(final float newSelEndY)
    {
        this.newSelEndY = newSelEndY;
    }
    public void setNewSelLeft(final float newSelLeft)
    {
        this.newSelLeft = newSelLeft;
    }
    public void setNewSelRight(final float newSelRight)
    {
        this.newSelRight = newSelRight;
    }
    public void setNewSelStartX(final float newSelStartX)
    {
        this.newSelStartX = newSelStartX;
    }
    public void setNewSelStartY(final float newSelStartY)
    {
        this.newSelStartY = newSelStartY;
    }
    public void setNewSelTop(final float newSelTop)
    {
        this.newSelTop = newSelTop;
    }
    public void setOldSelBottom(final float oldSelBottom)
    {
        this.oldSelBottom = oldSelBottom;
    }
    public void setOldSelection(final ByteBuffer oldSelection)
    {
        this.oldSelection = oldSelection;
    }
    public void setOldSelLeft(final float oldSelLeft)
    {
        this.oldSelLeft = oldSelLeft;
    }
    public void setOldSelOnRightSide(final boolean oldSelOnRightSide)
    {
        this.oldSelOnRightSide = oldSelOnRightSide;
    }
    public void setOldSelRight(final float oldSelRight)
    {
        this.oldSelRight = oldSelRight;
    }
    public void setOldSelTop(final float oldSelTop)
    {
        this.oldSelTop = oldSelTop;
    }
    public void setOnRightSide(final boolean onRightSide)
    {
        this.onRightSide = onRightSide;
    }
    public void setRight(final float right)
    {
        this.right = right;
    }
    /**
     * Mirrors setEndLoc(long). It allocates on the first call and afterwards updates the existing
     * object's peer address in place.
     */
    public void setStartLoc(final long newStartLoc) {
        if (startLoc == null)
        	startLoc = new RMLocation(newStartLoc);
        else
        	startLoc.setPeerAddress(newStartLoc);
    }
    /**
     * Same ownership rule as setEndLoc(RMLocation). The given object is released by this
     * instance's finalize.
     */
    public void setStartLoc(final RMLocation startLoc)
    {
        this.startLoc = startLoc;
    }

    public void setTop(final float top)
    {
        this.top = top;
    }

}
