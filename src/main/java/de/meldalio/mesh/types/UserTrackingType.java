/*
 * Gives the single tracking constant its numeric code, 2001, through toInt.
 */
package de.meldalio.mesh.types;

public enum UserTrackingType {
    /**
     * Foreground Execution Time
     * 2001
     */
    ForegroundExecutionTime {
        public int toInt() {return 2001;}
    };

    public abstract int toInt();
}
