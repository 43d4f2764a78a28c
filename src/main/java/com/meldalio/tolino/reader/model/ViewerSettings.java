/*
 * Holds the reader's layout settings and writes them into a JSON object, keeping the spread choice
 * as the string double or single rather than a boolean.
 */
package com.meldalio.tolino.reader.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings {
	
	private static final String TAG = "ViewerSettings";

	// use "double" or "single"
	private String mIsSyntheticSpread;

	private int mFontSize;

	private String mFontType;

	/**
	 * Set only by the constructor; there is no setter.
	 */
	private final int mColumnGap;

	public ViewerSettings(boolean isSyntheticSpread, int fontSize, String fontType,int columnGap) {
		if (isSyntheticSpread) {
			mIsSyntheticSpread = "double";
		} else {
			mIsSyntheticSpread = "single";
		}
		mFontSize = fontSize;
		mFontType = fontType;
		mColumnGap = columnGap;
	}

	public boolean isSyntheticSpread() {
		// True only for the double value written by the constructor or setSyntheticSpread.
		return mIsSyntheticSpread.contains("double");
	}

	public void setSyntheticSpread(boolean isSyntheticSpread) {
		if (isSyntheticSpread) {
			mIsSyntheticSpread = "double";
		} else {
			mIsSyntheticSpread = "single";
		}
	}

	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	public String getFontType() {
		return mFontType;
	}

	public void setFontType(String fontType) {
		mFontType = fontType;
	}

	public int getColumnGap() {
		return mColumnGap;
	}


	/**
	 * Keys are syntheticSpread, fontSize, fontType and columnGap; the spread goes out in its
	 * string form.
	 */
	public JSONObject toJSON() throws JSONException{
	JSONObject json = new JSONObject();
	json.put("syntheticSpread",mIsSyntheticSpread);
	json.put("fontSize",mFontSize);
	json.put("fontType",mFontType);
	json.put("columnGap",mColumnGap);
	return json;
	}
	
	@Override
	public String toString() {
		// Logs the same text it returns, on every call.
		Log.d(TAG, "ViewerSettings [syntheticSpread=" + mIsSyntheticSpread
				+ ", fontSize=" + mFontSize + ", fontType="
				+ mFontType + ", columnGap=" + mColumnGap + "]");
		return "ViewerSettings [syntheticSpread=" + mIsSyntheticSpread
				+ ", fontSize=" + mFontSize + ", fontType="
				+ mFontType + ", columnGap=" + mColumnGap + "]";
	}

}
