/*
 * Contract for a recent-activities provider: column names plus three URIs under one
 * branding-dependent authority, one of them a separate clear-all path. Unlike the other contracts,
 * it has no buildIdUri or getId helpers.
 */
package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.meldalio.tolino.util.BuildConfigHolder;

public class RecentActivitiesContract
{

	public static final String AUTHORITY = "com.meldalio." + BuildConfigHolder.BRANDING + ".recents" + ".content_provider";

	public RecentActivitiesContract()
	{
	}

	public static final class RecentActivities implements BaseColumns
	{
		public static final String TABLE_NAME = "recent_activities";
		public static final String TITLE = "title";
		public static final String AUTHOR = "author";
		public static final String MEDIA_TYPE_KEY = "mediatype";
		public static final String CONTENT_PATH = "contentpath";
		public static final String PROVIDER = "provider";
		public static final String LAST_MODIFIED = "last_modified";
		public static final String PROGRESS = "progress";
		/**
		 * Used both as a column name and, through PATH_RECENT_CLEAR_ALL, as a path segment, so
		 * renaming it changes both.
		 */
		public static final String CLEAR_ALL = "clear_all";
		public static final String URL = "url";

		private static final String SCHEME = "content://";
		private static final String PATH_RECENT_ACTIVITIES = "/recent_activities";
		private static final String PATH_RECENT_ACTIVITY_ID = PATH_RECENT_ACTIVITIES + "/";
		private static final String PATH_RECENT_CLEAR_ALL = "/" + CLEAR_ALL;

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_RECENT_ACTIVITY_ID);
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RECENT_ACTIVITIES);
		public static final Uri CLEAR_ALL_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RECENT_CLEAR_ALL);

		/**
		 * Logs AUTHORITY at error level through Log.e whenever it runs. It is private, unlike the
		 * outer class's public constructor.
		 */
		private RecentActivities()
		{
			Log.e("Recent Activities Contract", AUTHORITY);
		}
	}
}
