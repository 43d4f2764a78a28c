/*
 * Sort criteria with numeric ids, and a lookup from an id back to its criterion.
 */
package com.meldalio.commons.model;

/**
 * Sort order criteria, each with a numeric id.
 */
public enum OrderBy {
    TITLE(1), AUTHOR(2), PURCHASE_DATE(3), READING_DATE(4), PUBLISHING_DATE(5), RECENT(6);
    private final int id;

    public static OrderBy getById(int id) {
        // READING_DATE is both the match for id 4 and the fallback for any unknown id, so
        // getById(0) returns READING_DATE.
        return id == TITLE.getId() ? TITLE
                : id == AUTHOR.getId() ? AUTHOR : id == PURCHASE_DATE.getId() ? PURCHASE_DATE
                          :  id == PUBLISHING_DATE.getId() ? PUBLISHING_DATE
                                  : id == RECENT.getId() ? RECENT : READING_DATE;
    }

    OrderBy(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
