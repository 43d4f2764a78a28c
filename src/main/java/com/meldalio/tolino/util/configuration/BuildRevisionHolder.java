/*
 * Keeps one revision string per Library in a process-wide static map; setRevision overwrites any
 * earlier value, and getRevision returns "" for a library never set.
 */
package com.meldalio.tolino.util.configuration;

import java.util.HashMap;

public class BuildRevisionHolder {

	private static HashMap<Library, String> revisionMap = new HashMap<Library, String>();

	public enum Library {
		AUDIO,
		RECENTS,
		BOOKS,
		VIDEO
	}

	public static void setRevision(Library library, String revision) {
		revisionMap.put(library, revision);
	}

	public static String getRevision(Library library) {
		return revisionMap.containsKey(library) ? revisionMap.get(library) : "";
	}
}
