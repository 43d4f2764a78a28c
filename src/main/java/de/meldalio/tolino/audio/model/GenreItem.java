/*
 * Holds one genre's name and sends it through an Android Parcel; the parcel carries that single
 * string and nothing else.
 */
package de.meldalio.tolino.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One genre of a MusicGenrePlaylist, parcelled by its name.
 */
public class GenreItem implements Parcelable {

    public static final Creator<GenreItem> CREATOR = new Creator<GenreItem>() {

        @Override
        public GenreItem createFromParcel(Parcel source) {
            // Reads back the one string writeToParcel writes, so both sides must keep the same
            // field order if fields are ever added.
            return new GenreItem(source.readString());
        }

        @Override
        public GenreItem[] newArray(int size) {
            return new GenreItem[size];
        }
    };

    private final String name;

    public GenreItem(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
