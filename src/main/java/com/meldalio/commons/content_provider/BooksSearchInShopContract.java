package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

public class BooksSearchInShopContract
{
	public static final String AUTHORITY = "com.meldalio." + BuildConfigHolder.BRANDING + ".books" + ".books_search_in_shop_content_provider";
	public static final String SEARCH_IN_BOOKS_SHOP = "search_books_shop";

	/**
	 * Private to the outer class but still readable by the nested class, which builds CONTENT_URI
	 * from it.
	 */
	private static final String SCHEME = "content://";

	public static final class SearchBooksInShop implements BaseColumns
	{
		public static final String SEARCH_TERM = "search_term";
		public static final String COUNT = "count";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + SEARCH_IN_BOOKS_SHOP);

	}
}
