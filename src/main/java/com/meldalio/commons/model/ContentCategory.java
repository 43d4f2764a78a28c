/*
 * Maps content categories to fixed integer ids and back.
 */
package com.meldalio.commons.model;

public enum ContentCategory {
    ALL(0), BOOKS(1), MAGAZINES(2), NEWSPAPER(3), DOCUMENTS(4);

    public static ContentCategory getById(int id) {
        // Any id other than 0 to 4 falls back to ALL, so getById(7) returns ALL instead of
        // failing.
        return id == ALL.id ? ALL : id == BOOKS.id ? BOOKS : id == MAGAZINES.id ? MAGAZINES : id == NEWSPAPER.id ? NEWSPAPER : id == DOCUMENTS.id ? DOCUMENTS : ALL;
    }

    private final int id;

    ContentCategory(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }
}
