/*
 * Mutable bounding box that callers fill in place, such as RangeInfo.getBox.
 */
package de.meldalio.epub.dom;

public class DocumentRectangle {

    public float xMin;
    public float yMin;
    public float xMax;
    public float yMax;
    
} // class DocumentRectangle
