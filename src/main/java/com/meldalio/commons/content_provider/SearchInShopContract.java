package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

/**
 * The <code>SearchInShopContract</code> defines the scheme to query audiobooks and books from the shop.
 * 
 * 
 */
public class SearchInShopContract {

	private static final String SCHEME = "content://";
	
	/** Audio content provider AUTHORITY */
	public static final String AUTHORITY = "de.meldalio."+BuildConfigHolder.BRANDING+".audio.search_in_shop_content_provider";
	
	/** Books content provider AUTHORITY */
	public static final String BOOKS_AUTHORITY = "com.meldalio."+BuildConfigHolder.BRANDING+".books.books_search_in_shop_content_provider";

	/** Audiobook content provider path */
	public static final String SEARCH_IN_AUDIOBOOKS_SHOP = "search_audiobooks_shop";
	
	/** Books content provider path */
	public static final String SEARCH_IN_BOOKS_SHOP = "search_books_shop";

	/**
	 * <p>
	 * The <code>SearchAudiobooksInShop</code> defines the schema to query audiobooks from the audio shop
	 * </p>
	 * 
	 */
	public static final class SearchAudiobooksInShop implements BaseColumns {
		
		/** The content:// style URL for this table */
		public static final Uri	CONTENT_URI	= Uri.parse(SCHEME + AUTHORITY + "/"+SEARCH_IN_AUDIOBOOKS_SHOP);

		/** URI search term */
		public static final String SEARCH_TERM = "search_term";
		
		/** Number of search results */
		public static final String COUNT = "count";
	}
	
	/**
	 * <p>
	 * The <code>SearchBooksInShop</code> defines the schema to query books from the books shop
	 * </p>
	 * 
	 */
	public static final class SearchBooksInShop implements BaseColumns {
		
		/** The content:// style URL for this table */
		public static final Uri	CONTENT_URI	= Uri.parse(SCHEME + BOOKS_AUTHORITY + "/"+SEARCH_IN_BOOKS_SHOP);

		/** URI search term */
		public static final String SEARCH_TERM = "search_term";
		
		/** Number of search results */
		public static final String COUNT = "count";
	}
}
