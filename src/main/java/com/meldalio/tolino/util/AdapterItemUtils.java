/*
 * Helpers for grouped content lists: date-bucket labels relative to today, one-letter alphabetical
 * group keys, and wrapping of content items for an adapter. createGroupIndicator first truncates
 * both the item date and the current time to midnight with createAbstractedDate, then compares
 * them with calculateDayDifference. Because of that truncation, the time of day never changes
 * which bucket an item lands in.
 */
package com.meldalio.tolino.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldalio.commons.logger.R;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdapterItemUtils {

    private static final int NUMBER_OF_DAYS_PER_YEAR = 365;

    /**
     * Counts the day-of-year difference plus 365 for each year apart. For example, today 3 Jan
     * 2024 (day 3) and an item from 31 Dec 2023 (day 365) give 3 - 365 + 365 = 3.
     */
    private static int calculateDayDifference(Calendar currentDate, Calendar itemDate) {
        int yearDif = Math.abs(currentDate.get(Calendar.YEAR) - itemDate.get(Calendar.YEAR));
        return currentDate.get(Calendar.DAY_OF_YEAR) - itemDate.get(Calendar.DAY_OF_YEAR) + yearDif * NUMBER_OF_DAYS_PER_YEAR;
    }

    public static Calendar createAbstractedDate(long timeInMillis) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timeInMillis);

        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);

        return result;
    }

    public static String createGroupIndicator(Context context, long date) {
        String result;

        Calendar itemDate = createAbstractedDate(date);
        Calendar currentDate = createAbstractedDate(System.currentTimeMillis());

        final int dayDif = calculateDayDifference(currentDate, itemDate);

        if (dayDif == 0) {
            result = context.getString(R.string.content_activity_date_today);
        } else if (dayDif == 1) {
            result = context.getString(R.string.content_activity_date_yesterday);
        } else if (dayDif <= currentDate.get(Calendar.DAY_OF_WEEK)) {
            result = context.getString(R.string.content_activity_date_last_week);
        } else if (dayDif <= currentDate.get(Calendar.DAY_OF_YEAR)) {
            result = DateFormat.format(context.getString(R.string.content_activity_date_this_year_format), date).toString();
        } else {
            result = DateFormat.format(context.getString(R.string.content_activity_date_last_years_format), date).toString();
        }

        return result;
    }

    /**
     * Uses only the first character, upper-cased. For example, äpfel becomes Ä and then A, while a
     * leading digit becomes #. An empty name throws StringIndexOutOfBoundsException and a null
     * name throws NullPointerException.
     */
    public static String trimGroupName(String name) {
        name = name.substring(0, 1).toUpperCase();

        if (name.matches("[A-ZÄÖÜ]")) {
            name = name.replace("Ä", "A").replace("Ö", "O").replace("Ü", "U");
        } else {
            name = "#";
        }

        return name;
    }

    /**
     * Always returns a new mutable list with one wrapper per item in the original order, and an
     * empty list for null input.
     */
    public static List<ContentAdapterItem> convertToAdapterList(List<? extends ContentItem> contentItemList) {

        List<ContentAdapterItem> result;

        if (contentItemList == null) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>();

            for (ContentItem contentItem : contentItemList) {
                result.add(new ContentAdapterItem(contentItem));
            }
        }

        return result;
    }

}
