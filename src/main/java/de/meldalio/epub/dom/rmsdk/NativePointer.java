/*
 * Wraps a native address as a value object: two instances are equal exactly when their address
 * fields match, and the hash is built from the 64-bit address.
 */
package de.meldalio.epub.dom.rmsdk;

public class NativePointer {
    public long address = 0;
    
    public NativePointer (long address) {
        this.address = address;
    }
    
    @Override
    public boolean equals (Object o) {
        boolean isEqual = true;
        if (this == o) {
            isEqual = true;
        } else if (!(o instanceof NativePointer)) {
            isEqual = false;
        } else {
            final NativePointer that = (NativePointer) o;

            if (this.address != that.address) {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode () {
        // Folds the high 32 bits onto the low ones, so addresses that differ only above bit 31
        // still hash differently.
        return (int) (address ^ (address >>> 32));
    }

    @Override
    public String toString () {
        return String.valueOf(address);
    }
}
