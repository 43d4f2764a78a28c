/*
 * URL string helpers: an http-to-https rewrite and ISO-8859-1 form encoding, both turning null
 * into an empty string.
 */
package com.meldalio.tolino.util;

import com.meldalio.commons.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextUtils {
	
	public static String convertFromHttpToHttps(String urlString) {
		if(urlString == null) {
			return "";
		}
		return urlString.replaceAll("^(http):", "$1s:");
	}
	
	public static String encodeString(String stringToEncode) {
		if(stringToEncode == null) {
			stringToEncode = "";
		} else {
			try {
				stringToEncode =  URLEncoder.encode(stringToEncode, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				Logger.e("The string was not properly encoded!");
			}
		}
		return stringToEncode;
	}
}
