/*
 * Reports whether a swipe stayed within one rectangle. Both the start and end points are truncated
 * toward zero to ints and must lie in rect, and a null rect gives false.
 */
package com.meldalio.tolino.recents.commons_for_all.utils.ui_generic;

import android.graphics.Rect;

public class MeasureUtils {
	public static boolean isSwipeInsideRect(Rect rect,float swipeStartX, float swipeStartY, float swipeEndX, float swipeEndY) {
		int swipeStartXInteger = (int)swipeStartX;
		int swipeStartYInteger = (int)swipeStartY;
		int swipeEndXInteger = (int)swipeEndX;
		int swipeEndYInteger = (int)swipeEndY;
		if (rect != null && rect.contains(swipeStartXInteger, swipeStartYInteger) && rect.contains(swipeEndXInteger, swipeEndYInteger))
			return true;
		return false;
	}
}
