package de.meldalio.epub.dom.rmsdk;

import de.meldalio.epub.dom.DocumentRectangle;
import de.meldalio.epub.dom.interfaces.RangeInfo;

/**
 * RangeInfo interface to JNI methods provided by SDK.
 * 
 * This class works directly on the SDK's range object which is
 * accessible through the peerAddress variable.
 */
public class RMRangeInfo implements RangeInfo {

	/** Native address of the underlying SDK object. */
	private long peerAddress = 0;
	
	
	/**
	 * Constructor.
	 * @param pointer pointer to address of underlying instance within SDK
	 * @throws IllegalArgumentException if pointer null or pointer.address==0
	 */
	public RMRangeInfo(NativePointer pointer) throws IllegalArgumentException {
		// Null and zero are rejected, so every instance holds a nonzero native address. There is
		// no finalizer, so the native object is freed only by release().
		if ((pointer == null) || (pointer.address == 0))
			throw new IllegalArgumentException("Not pointing to valid instance!");
		
		this.peerAddress = pointer.address;
	}
	
	
	/**
	 * Constructor.
	 * @param pointer pointer to address of underlying instance within SDK
	 * @throws IllegalArgumentException if pointer==0
	 */
	public RMRangeInfo(long pointer) throws IllegalArgumentException {
		// Wrapping the address reuses the null and zero check of the other constructor.
		this(new NativePointer(pointer));
	}
	

	@Override
	public final boolean getBox(int idx, DocumentRectangle r) {
		// r is filled in place; the return value is the SDK's success flag.
		return nativeGetBox(idx, r);
	}

	
	/**
	 * Retrieves one of the boxes.
	 * @param boxIdx box index
	 * @param doc DocRect which shall be set with the boxes parameters.
	 * @return true on success
	 */
	private synchronized native boolean nativeGetBox(int boxIdx, DocumentRectangle doc);
	

	@Override
	public final int getBoxCount() {
		return nativeGetBoxCount();
	}
	

	/**
	 * Retrieves the count of framing boxes of the range object.
	 * @return the box count
	 */
	private synchronized native int nativeGetBoxCount();
	

	/**
	 * Releases SDK-Object.
	 */
	public synchronized native void release();

}
