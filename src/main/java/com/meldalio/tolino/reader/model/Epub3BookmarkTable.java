/*
 * Declares an empty public class with no fields or methods.
 */
package com.meldalio.tolino.reader.model;

public class Epub3BookmarkTable {

}
