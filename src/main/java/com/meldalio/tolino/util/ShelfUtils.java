/*
 * Holds string key constants for shelf-related values and two static lookups that translate
 * between the media, content and shelf type enums; the lookups keep no state and can be called in
 * any order.
 */
package com.meldalio.tolino.util;

import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;

/**
 * Utility-class regarding shelf management.
 */
public class ShelfUtils {

	public static final String CURRENT_SHELF = "CURRENT_SHELF";
	public static final String INCLUDE_DEFAULT_SHELVES = "INCLUDE_DEFAULT_SHELVES";
	public static final String INCLUDE_EMPTY_SHELVES = "INCLUDE_EMPTY_SHELVES";
	public static final String INITIAL_SHELF = "INITIAL_SHELF";
	public static final String IS_NEW_SHELF = "IS_NEW_SHELF";
	public static final String IS_SHELF_IN_EDIT_MODE = "IS_SHELF_IN_EDIT_MODE";
	public static final String ONLY_DEFAULT_SHELVES = "ONLY_DEFAULT_SHELVES";
	public static final String PREVIOUS_SHELF = "PREVIOUS_SHELF";
	public static final String PREVIOUS_SHELF_ITEMS = "PREVIOUS_SHELF_ITEMS";
	public static final String SELECTED_ITEMS_NUMBER = "SELECTED_ITEMS_NUMBER";
	public static final String SELECTED_SHELF_ITEM_IDS = "SELECTED_SHELF_ITEM_IDS";
	public static final String SHELF = "SHELF";
	public static final String SHELF_ITEMS = "SHELF_ITEMS_IDS";
	public static final String SHELF_NAME = "SHELF_NAME";
	public static final String SHELF_TYPE = "SHELF_TYPE";

	/**
	 * Only BOOKS, AUDIO and VIDEO have a content type; any other media type returns null, and a
	 * null argument throws NullPointerException because switching on an enum dereferences it.
	 */
	public static ContentType getContentTypeForMediaType(MediaType mediaType) {
		ContentType contentType = null;
		switch (mediaType) {
		case BOOKS:
			contentType = ContentType.BOOK;
			break;
		case AUDIO:
			contentType = ContentType.MUSIC;
			break;
		case VIDEO:
			contentType = ContentType.VIDEO;
			break;
		default:
			break;
		}
		return contentType;
	}

	/**
	 * Never returns null: music shelves and both the default music and default audiobook shelves
	 * map to AUDIO, and any shelf type not listed falls to UNSUPPORTED; a null argument throws
	 * NullPointerException.
	 */
	public static MediaType getMediaTypeForShelfType(Shelf.ShelfType shelfType) {
		MediaType mediaType = null;
		switch (shelfType) {
		case MUSIC:
			mediaType = MediaType.AUDIO;
			break;
		case VIDEO:
			mediaType = MediaType.VIDEO;
			break;
		case BOOK:
			mediaType = MediaType.BOOKS;
			break;
		case DEFAULT_MUSIC:
			mediaType = MediaType.AUDIO;
			break;
		case DEFAULT_AUDIOBOOK:
			mediaType = MediaType.AUDIO;
			break;
		default:
			mediaType = MediaType.UNSUPPORTED;
			break;
		}
		return mediaType;
	}
}
