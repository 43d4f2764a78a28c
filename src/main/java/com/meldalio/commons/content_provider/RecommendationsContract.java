/*
 * Contract for the audio recommendations provider: column names plus collection and id-base URIs
 * under its own branding-dependent authority.
 */
package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

public class RecommendationsContract
{

	/**
	 * Audio-side authority with the "de.meldalio." prefix. It differs from
	 * BooksRecommendationsContract's, so the two never share URIs.
	 */
	public static final String AUTHORITY = "de.meldalio." + BuildConfigHolder.BRANDING + ".audio.provider.Recommendations";

	public static final class Recommendations implements BaseColumns
	{

		public static final String TABLE_NAME = "recommendations";

		/**
		 * The value is "id", not BaseColumns._ID's "_id", and both names exist on this class.
		 */
		public static final String ID = "id";

		public static final String RELEASE_ID = "releaseId";

		public static final String IMAGE_URL = "imageUrl";

		public static final String URL = "url";

		private static final String SCHEME = "content://";
		/**
		 * Public here, unlike the private path constants in the other contracts, so callers can
		 * build URIs from it directly.
		 */
		public static final String PATH_RECOMMENDATIONS = "/recommendations";
		public static final String PATH_RECOMMENDATIONS_ID = PATH_RECOMMENDATIONS + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RECOMMENDATIONS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_RECOMMENDATIONS_ID);

		private Recommendations()
		{
		}
	}
}
