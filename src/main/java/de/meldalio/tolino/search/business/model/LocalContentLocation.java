package de.meldalio.tolino.search.business.model;

/**
 * Three sources of local content, each with a fixed numeric id and a short string id prefix.
 * fromId maps the number back to a constant.
 */
public enum LocalContentLocation {
    MEDIA_STORE(1, "ms_"),
    SEVEN_DIGITAL(2, "sd_"),
    THALIA(3, "th_");


    private final int id;
    private final String idPrefix;

    /**
     * Compares against each constant's id in turn. For example, 2 gives SEVEN_DIGITAL, while any
     * unknown value such as 0 or 4 throws IllegalArgumentException.
     */
    public static LocalContentLocation fromId(int id) {
        LocalContentLocation type;
        if (id == MEDIA_STORE.getId()) {
            type = MEDIA_STORE;
        } else if (id == SEVEN_DIGITAL.getId()) {
            type = SEVEN_DIGITAL;
        } else if (id == THALIA.getId()) {
            type = THALIA;
        } else {
            throw new IllegalArgumentException("Enum type does not exist");
        }

        return type;
    }

    LocalContentLocation(int id, String idPrefix) {
        this.id = id;
        this.idPrefix = idPrefix;
    }

    public int getId() {
        return id;
    }

    public String getIdPrefix() {
        return idPrefix;
    }
}
