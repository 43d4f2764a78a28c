/*
 * Holds the authority for the books recommendation provider, two integer codes and a nested table
 * contract whose URIs are fixed at class initialization.
 */
package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.meldalio.tolino.util.BuildConfigHolder;

public class BooksRecommendationsContract
{

	/**
	 * Uses "com.meldalio." and ".books.provider.Recommendations". The audio RecommendationsContract
	 * uses "de.meldalio.", so their URIs differ.
	 */
	public static final String AUTHORITY = "com.meldalio." + BuildConfigHolder.BRANDING + ".books.provider.Recommendations";

	/**
	 * The nested Recommendations class declares the same two values; changing one pair without the
	 * other makes them disagree.
	 */
	public static final int RECOMMENDATIONS = 1;
	public static final int RECOMMENDATIONS_ID = 2;


	public static final class Recommendations implements BaseColumns{

		public static final String TABLE_NAME 		   = "recommendation";
		public static final String ID 				   = "_id";
		public static final String CONTENT_TYPE   	   = "BOOKS";
		public static final String URL 				   = "shopUrl";
		/**
		 * The constant is named CONTENT_PATH, but its value is the column name "frontCoverUrl".
		 */
		public static final String CONTENT_PATH        = "frontCoverUrl";

		public static final int RECOMMENDATIONS = 1;
		public static final int RECOMMENDATIONS_ID = 2;

		private static final String SCHEME 		         = "content://";
		private static final String PATH_RECOMMENDATIONS = "/recommendation";
		private static final String PATH_RECOMMENDATIONS_ID =  PATH_RECOMMENDATIONS + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RECOMMENDATIONS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_RECOMMENDATIONS_ID);

		/**
		 * Private constructor that logs AUTHORITY at error level through Log.e each time it runs.
		 */
		private Recommendations()
		{
			Log.e("Authority BOOKS Recommendation Contract", AUTHORITY);
		}

	}

}
