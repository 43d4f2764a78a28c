/*
 * Holds shared string constants: three key names and an empty string.
 */
package com.meldalio.tolino.reader;

public class Constants {

	public static final String OPEN_PAGE_REQUEST_DATA = "openPageRequestData";

	public static final String CONTAINER_ID = "container_id";

	public static final String BOOK_NAME = "bookname";

	public static final String EMPTY_STRING = "";
}
