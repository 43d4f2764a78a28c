package de.meldalio.tolino.search.business.model;

/**
 * Three shop categories: audiobooks, music and books.
 */
public enum ShopType {
	AUDIOBOOKS,
	MUSIC,
	BOOKS
}
