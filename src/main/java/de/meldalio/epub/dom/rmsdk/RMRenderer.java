/*
 * Adapts the Renderer interface to the RMSDKWrapper singleton, and almost every method is a single
 * forwarding call to it. Location arguments are unwrapped to the native peer addresses of
 * RMLocation objects. Native addresses that come back are wrapped in new RMLocation or RMRangeInfo
 * objects. Methods taking two locations check that both are RMLocation before casting; depending
 * on the method, a mismatch throws, returns -1, returns false or returns null. The class keeps no
 * state of its own, so viewport, margins, font size, selection and highlights all live behind the
 * wrapper.
 */
package de.meldalio.epub.dom.rmsdk;

import android.graphics.PointF;
import android.graphics.RectF;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.RangeInfo;
import de.meldalio.epub.dom.interfaces.Renderer;

import java.nio.ByteBuffer;

/**
 * RMSDK implementation of the Renderer interface.
 * 
 * This implementation is a thin layer 
 * encapsulating the access of methods provided by the RMSDK.
 */
public class RMRenderer implements Renderer {

	/** Flag for hitTest method. */
	public final static int HF_EVENT = 0x1;
	
	/** Flag for hitTest method. */
	public final static int HF_FORCE = 0x100;

	/** Flag for hitTest method. */
	public final static int HF_SELECT = 0x10;



	@Override
	public int addHighlight(HighlightType type, Location startLocation,
			Location endLocation) {
		// This is the strict variant: null or foreign locations throw IllegalArgumentException,
		// where the other two-location methods return a failure value instead.
		if ((startLocation == null) || (endLocation == null))
			throw new IllegalArgumentException("locations can not be null");
		else if ((startLocation instanceof RMLocation) == false || (endLocation instanceof RMLocation) == false)
			throw new IllegalArgumentException("locations must be of RMLocation type");
		else {
			RMLocation rStartLocation = (RMLocation) startLocation;
			RMLocation rEndLocation = (RMLocation) endLocation;
			// type.getType() turns the HighlightType into the int the wrapper takes, and the
			// wrapper's int result is returned unchanged.
			return RMSDKWrapper.getInstance().addHighlight(type.getType(), rStartLocation.getPeerAddress(), rEndLocation.getPeerAddress());
		}
	}
	
	
	@Override
	public int changeHighlight(int handle, Location startLocation,
			Location endLocation, String color) {
		// instanceof is false for null, so null locations also take the -1 path here without a
		// separate null check.
		if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return -1;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			return RMSDKWrapper.getInstance().changeHighlight(handle, rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress(), color);
		}
	}
	
	
	@Override
	public void freeBitmap(ByteBuffer byteBuffer) {
		RMSDKWrapper.getInstance().freeBitmap(byteBuffer);
	}
	
	
	@Override
	public boolean getBboxOfLocations(Location startLocation,
			Location endLocation, boolean withLinebreaks, RectF out_rect) {
		// As in changeHighlight, a null or foreign location yields false through the instanceof
		// test alone.
		if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return false;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			return RMSDKWrapper.getInstance().getBboxOfLocations(rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress(), withLinebreaks, out_rect);
		}
		
	}
	
	
	@Override
	public boolean getCoordinatesOfLocations(Location startLocation,
			Location endLocation, boolean toLeftSide, RectF out_rect) {
		if ((startLocation == null) || (endLocation == null))
			return false;
		else if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return false;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			return RMSDKWrapper.getInstance().getCoordinatesOfLocations(rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress(), toLeftSide, out_rect);
		}
	}
	
	
	@Override
	public Location getCurrentLocation() {
		// The address goes straight into NativePointer with no zero check, so a 0 from the wrapper
		// makes the RMLocation constructor throw IllegalArgumentException. getScreenBeginning
		// handles the same case by returning null.
		long currentPosAddress = RMSDKWrapper.getInstance().getCurrentLocation();
		return new RMLocation(new NativePointer(currentPosAddress));
	}
	
	
	@Override
	public boolean getMiddleOfLocations(Location startLocation,
			Location endLocation, boolean toLeftSide, PointF out_middle) {
		if ((startLocation == null) || (endLocation == null))
			return false;
		else if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return false;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			return RMSDKWrapper.getInstance().getMiddleOfLocations(rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress(), toLeftSide, out_middle);
		}
	}
	
	
	@Override
	public RangeInfo getRangeInfo(Location startLocation, Location endLocation) {
		if ((startLocation == null) || (endLocation == null))
			return null;
		else if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return null;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			// The wrapper hands back the address of a new native range built from the two location
			// addresses.
			long rangeInfoAddress = RMSDKWrapper.getInstance().getRangeInfo(rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress());
			// A 0 address here makes the RMRangeInfo constructor throw IllegalArgumentException.
			// The returned object keeps the native range until its own release() is called.
			return new RMRangeInfo(rangeInfoAddress);
		}
	}
	
	
	@Override
	public Location getScreenBeginning() {
		long positionAddress = RMSDKWrapper.getInstance().getScreenBeginning();
		// A 0 address means the wrapper has no location, and it is mapped to null because
		// constructing an RMLocation with 0 would throw.
		if (positionAddress == 0)
			return null;
		else {
			return new RMLocation(new NativePointer(positionAddress));
		}
	}

	
	@Override
	public Location getScreenEnd() {
		long positionAddress = RMSDKWrapper.getInstance().getScreenEnd();
		// Same mapping as getScreenBeginning: 0 becomes null instead of an exception.
		if (positionAddress == 0)
			return null;
		else {
			return new RMLocation(new NativePointer(positionAddress));
		}
	}
	
	
	@Override
	public boolean handleTap(int x, int y) {
		return RMSDKWrapper.getInstance().handleClick(x, y);
	}


	@Override
	public Location hitTest(double x, double y) {
		// None of the HF_ flag constants are set here, so the hit test always runs with flags 0.
		int flags = 0;
		long positionAddress = RMSDKWrapper.getInstance().hitTest(x, y, flags);
		// Both -1 and 0 count as "no hit" and give null, so only a real address reaches the
		// RMLocation constructor.
		if ((positionAddress == -1) || (positionAddress == 0)) {
			return null;
		} else {
			return new RMLocation(new NativePointer(positionAddress));
		}
	}


	@Override
	public boolean isAtBeginning() {
		return RMSDKWrapper.getInstance().isAtBeginning();
	}


	@Override
	public boolean isAtEnd() {
		return RMSDKWrapper.getInstance().isAtEnd();
	}
	
	
	@Override
	public void removeHighlight(HighlightType type, int handle) {
		RMSDKWrapper.getInstance().removeHighlight(type.getType(), handle);
	}
	
	
	@Override
	public int[] render(double page, int zoom, int x, int y, int w, int h,
			boolean inverted) throws IllegalArgumentException {
		// An IllegalArgumentException raised by the wrapper for bad page or tile values passes
		// straight through to the caller.
		return RMSDKWrapper.getInstance().renderPage(page, zoom, x, y, w, h, inverted);
	}

	@Override
	public int[] render(int zoom, int x, int y, int w, int h, boolean inverted) throws IllegalArgumentException {
		return RMSDKWrapper.getInstance().render(zoom, x, y, w, h, inverted);
	}
	
	
	@Override
	public int[] render(Tile tile) throws IllegalArgumentException {
		// Tile calls always use the page-based overload, and the tile's isSwappedColor flag
		// becomes the inverted argument.
		return render(tile.getPage(), tile.getZoom(), tile.getX(), tile.getY(), tile.getWidth(), tile.getHeight(), tile.isSwappedColor());
	}


	@Override
	public void renderDirectly(ByteBuffer bitmap, int zoom, int x, int y,
			int w, int h, boolean inverted) throws IllegalArgumentException {
		// Unlike the render overloads, the pixels are written into the caller's buffer rather than
		// returned as an int array.
		RMSDKWrapper.getInstance().renderDirectly(bitmap, zoom, x, y, w, h, inverted);
	}
	
	
	@Override
	public void resetZoom() {
		RMSDKWrapper.getInstance().resetZoom();
	}
	
	
	@Override
	public void setDefaultFont() {
		RMSDKWrapper.getInstance().setDefaultFont();
	}
	
	
	@Override
	public void setFontsize(double fontsize) {
		RMSDKWrapper.getInstance().setFontsize(fontsize);
	}
	
	
	@Override
	public void setHighlightColor(HighlightType type, int handle, String color) {
		RMSDKWrapper.getInstance().setHighlightColor(type.getType(), handle, color);
	}
	
	
	@Override
	public void setMargins(double left, double right, double top, double bottom) {
		RMSDKWrapper.getInstance().setMargins(left, right, top, bottom);
	}

	
	@Override
	public void setParams(double viewportWidth, double viewportHeight, boolean clipped,
			  double marginsLeft, double marginsRight, double marginsTop, double marginsBottom,
			  double fontsize, boolean showPageNumbers) {
		// All layout settings go over in one wrapper call, while setViewport, setMargins and
		// setFontsize each forward only their own group.
		RMSDKWrapper.getInstance().setParams(viewportWidth, viewportHeight, clipped,
				                  			 marginsLeft, marginsRight, marginsTop, marginsBottom,
				                  			 fontsize, showPageNumbers);
	}


	/**
	 * Calls the underlying SDK method.
	 * @param color the selection color
	 */
	@Override
	public void setSelectionColor(String color) {
		RMSDKWrapper.getInstance().setSelectionColor(color);
	}

	
	@Override
	public void setViewport(double width, double height, boolean clipped) {
		RMSDKWrapper.getInstance().setViewport(width, height, clipped);
	}


	
	@Override
	public int updateSelection(int highlightHandle, Location startLocation,
			Location endLocation, RMSelectionInfo selectionMarksIn, boolean updatecolorType) {
		// A null or foreign location returns -1 before any cast.
		if ((startLocation instanceof RMLocation == false) || (endLocation instanceof RMLocation == false))
			return -1;
		else {
			RMLocation rStartLoc = (RMLocation) startLocation;
			RMLocation rEndLoc = (RMLocation) endLocation;
			// The wrapper takes the two addresses first and the highlight handle third, which is a
			// different order from this method's parameters.
			return RMSDKWrapper.getInstance().updateSelection(rStartLoc.getPeerAddress(), rEndLoc.getPeerAddress(), highlightHandle, selectionMarksIn, updatecolorType);
		}
		
	}


}
