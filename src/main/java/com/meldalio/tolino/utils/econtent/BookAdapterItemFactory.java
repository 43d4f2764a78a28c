/*
 * Turns a list of books into flat adapter items grouped under headers for a chosen ordering.
 * createGroupedList walks the books in the order given and computes a group key for each one:
 * first author, title initial, or a relative-date bucket. Each time the key changes, it flushes
 * the books gathered so far. The books must therefore already be sorted by the same criterion, or
 * a group shows up more than once. The two date helpers strip the time of day and measure day
 * distances for the date buckets. Without an ordering, every book becomes an item with an empty
 * group name.
 */
package com.meldalio.tolino.utils.econtent;

import android.content.Context;
import android.text.format.DateFormat;

import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.tolino.util.Globals;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BookItem;
import de.meldalio.mesh.business.ComparatorDeliverablesByAuthor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookAdapterItemFactory {

    /**
     * Every year counts as 365 days, so leap days are not added.
     */
    private static final int NUMBER_OF_DAYS_PER_YEAR = 365;

    /**
     * Works from day-of-year values, so the time of day does not matter. Book on day 360 of the
     * previous year, now day 5: (5 - 360) + 1 * 365 = 10. Same year, days 40 and 38: 2. Because of
     * Math.abs, the year term is always added, whichever date is later.
     */
    public static int calculateDayDifference(final Calendar now, final Calendar bookDate) {
        final int yearDif = Math.abs(now.get(Calendar.YEAR) - bookDate.get(Calendar.YEAR));
        final int dif = (now.get(Calendar.DAY_OF_YEAR) - bookDate.get(Calendar.DAY_OF_YEAR)) + (yearDif * NUMBER_OF_DAYS_PER_YEAR);
        return dif;
    }

    /**
     * Removes the time-of-day information from the date.
     *
     * @param timeMillis The time which is converted to a date.
     * @return The date corresponding to the given time.
     */
    public static Calendar createAbstractedDate(final long timeMillis) {
        // Uses the default time zone, so midnight is local midnight.
        final Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMillis);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * With withHeader false the books are still grouped, and each book item still carries its
     * group name, but no header items are emitted.
     */
    public static List<ContentAdapterItem> createGroupedList(final OrderBy orderBy, final List<BeanDeliverable> ebooks, boolean withHeader) {
        final Context context = Globals.getApplicationContext();
        final List<ContentAdapterItem> bookAdapterItems = new ArrayList<>();

        if (orderBy != null) {
            List<BeanDeliverable> groupedBooks = new ArrayList<>();
            // The indicator decides when a group ends and is compared case-insensitively. The name
            // is the text shown in the header.
            String currentGroupIndicator = null;
            String currentGroupName = null;

            // Current system time
            Calendar currentDate = createAbstractedDate(System.currentTimeMillis());

            // Group books according to the given ordering criteria.
            for (final BeanDeliverable book : ebooks) {
                String groupIndicator;
                String groupName;
                // Only the first listed author counts. A book with no authors falls under "#" with
                // the unknown-author label.
                if (orderBy == OrderBy.AUTHOR) {
                    BeanAuthor beanAuthor = null;
                    List<BeanAuthor> authors = book.getAuthors();
                    if (authors != null && authors.size() > 0) {
                        beanAuthor = authors.get(0);
                    }
                    if (beanAuthor != null) {
                        String authorsName = beanAuthor.getName();
                        groupIndicator = ComparatorDeliverablesByAuthor.overheadSorting(authorsName).toUpperCase();
                        groupName = trimAuthorName(authorsName);
                    } else {
                        groupIndicator = "#";
                        groupName = context.getString(R.string.book_content_activity_author_unknown);
                    }
                } else if (orderBy == OrderBy.TITLE) {
                    // For titles, the key and the header are the same initial letter, or "#".
                    groupIndicator = trimGroupName(book.getTitle());
                    groupName = groupIndicator;
                } else {
                    // Stays 0 (the epoch) for any ordering not handled below, so such books land
                    // in the earlier-years bucket.
                    long groupingTime = 0;
                    if (orderBy == OrderBy.RECENT) {
                        // In this case consider last_read_date as well.
                        groupingTime = Math.max(book.getLastReadDate(), book.getPurchaseDate());
                    } else if (orderBy == OrderBy.PUBLISHING_DATE) {
                        groupingTime = book.getPublicationDate();
                    } else if (orderBy == OrderBy.PURCHASE_DATE) {
                        groupingTime = book.getPurchaseDate();
                    }

                    // The header is today, yesterday, last week, a date of this year
                    // or a date of an earlier year, depending on the number of days.
                    final Calendar bookDate = createAbstractedDate(groupingTime);
                    final int dayDifference = calculateDayDifference(currentDate, bookDate);

                    // Buckets by day distance. Say today is a Wednesday (DAY_OF_WEEK 4) and day
                    // 100 of the year. A distance of 3 gives last week, 20 gives the this-year
                    // format, and 150 gives the earlier-years format.
                    if (dayDifference == 0) {
                        groupIndicator = context.getString(R.string.book_content_activity_date_today);
                    } else if (dayDifference == 1) {
                        groupIndicator = context.getString(R.string.book_content_activity_date_yesterday);
                    } else if (dayDifference <= currentDate.get(Calendar.DAY_OF_WEEK)) {
                        groupIndicator = context.getString(R.string.book_content_activity_date_last_week);
                    } else if (dayDifference <= currentDate.get(Calendar.DAY_OF_YEAR)) {
                        groupIndicator = DateFormat.format(context.getString(R.string.book_content_activity_date_this_year_format), groupingTime).toString();
                    } else {
                        groupIndicator = DateFormat.format(context.getString(R.string.book_content_activity_date_last_years_format), groupingTime).toString();
                    }
                    groupName = groupIndicator;
                }
                // Both trackers are seeded from the first book, so the first comparison never
                // flushes an empty group.
                if (currentGroupName == null) {
                    currentGroupName = groupName;
                }
                if (currentGroupIndicator == null) {
                    currentGroupIndicator = groupIndicator.toUpperCase();
                }

                // Adds a new ContentAdapterItem if the current group changed.
                if (!groupIndicator.equalsIgnoreCase(currentGroupIndicator)) {
                    if (withHeader)
                        bookAdapterItems.add(new ContentAdapterItem(currentGroupName));
                    for (final BeanDeliverable groupedBook : groupedBooks) {
                        bookAdapterItems.add(new ContentAdapterItem(new BookItem(groupedBook), currentGroupName));
                    }
                    groupedBooks = new ArrayList<>();
                    currentGroupName = groupName;
                }
                groupedBooks.add(book);
                currentGroupIndicator = groupIndicator;
            }
            // Flushes the last group. With an empty book list, nothing is added.
            if (groupedBooks.size() > 0) {
                if (withHeader)
                    bookAdapterItems.add(new ContentAdapterItem(currentGroupName));
                for (final BeanDeliverable groupedBook : groupedBooks) {
                    bookAdapterItems.add(new ContentAdapterItem(new BookItem(groupedBook), currentGroupName));
                }
            }
        } else{
            //just handle items no headers
            for (BeanDeliverable beanDeliverable : ebooks) {
                bookAdapterItems.add(new ContentAdapterItem(new BookItem(beanDeliverable),""));
            }
        }

        return bookAdapterItems;
    }

    /**
     * Cuts at the first comma only if the name also contains a space: "Lastname, Firstname"
     * becomes "Lastname", while "Lastname,Firstname" stays whole.
     */
    private static String trimAuthorName(String authorName) {
        int lastSpacePos = authorName.lastIndexOf(" ");
        int commaPos = authorName.indexOf(",");
        if (lastSpacePos >= 0 && commaPos >= 0) {
            return authorName.substring(0, commaPos);
        } else {
            return authorName;
        }
    }

    /**
     * An empty title and any first character other than A–Z or Ä, Ö, Ü give "#". Umlauts fold to
     * their base letter, so "Über" groups under "U" and "1984" under "#".
     */
    private static String trimGroupName(String title) {
        String groupName;
        if (title.isEmpty()) {
            groupName = "#";
        } else {
            groupName = title.substring(0, 1).toUpperCase();
            if (groupName.matches("[A-ZÄÖÜ]")) {
                groupName = groupName.replace("Ä", "A").replace("Ö", "O").replace("Ü", "U");
            } else {
                groupName = "#";
            }
        }
        return groupName;
    }
}
