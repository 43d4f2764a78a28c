package com.meldalio.tolino.reader.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the media links of an EPUB3 content document: audio and video the web view cannot take
 * from the intercepted file requests are fetched from the local {@link EpubServer} instead.
 */
public class HTMLUtil {

	private static final Pattern MEDIA_SRC = Pattern.compile(
			"(<(?:audio|video|source)\\b[^>]*?\\bsrc\\s*=\\s*)([\"'])([^\"']*)\\2", Pattern.CASE_INSENSITIVE);

	/**
	 * @param html the content document
	 * @param documentHref href of the document, relative to the package document
	 * @param packageUUID id of the package on the server (kept in the URL path)
	 * @return the document with every relative audio/video/source src pointing at the server
	 */
	public static String htmlByReplacingMediaURLsInHTML(String html, String documentHref, String packageUUID) {
		int slash = documentHref.lastIndexOf('/');
		String documentFolder = slash >= 0 ? documentHref.substring(0, slash + 1) : "";
		Matcher matcher = MEDIA_SRC.matcher(html);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String src = matcher.group(3);
			String replacement = src;
			if (!src.contains(":")) {
				replacement = "http://127.0.0.1:" + EpubServer.getPort() + "/" + packageUUID + "/" + documentFolder
						+ src;
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2)
					+ replacement + matcher.group(2)));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
