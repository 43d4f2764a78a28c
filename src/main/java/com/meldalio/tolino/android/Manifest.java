/*
 * Declares one custom permission name as a constant string.
 */
package com.meldalio.tolino.android;

public final class Manifest {
    
    public static final class permission {
        
        public static final String ACCESS_DATA = "com.meldalio.ottomedia.ACCESS_DATA";
                
    }
    
}
