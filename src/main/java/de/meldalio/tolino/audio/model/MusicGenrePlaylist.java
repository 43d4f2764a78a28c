/*
 * Wraps a list of GenreItem objects so it can be passed through an Android Parcel. writeToParcel
 * writes the list as a typed list. CREATOR rebuilds an instance through the private Parcel
 * constructor, which reads the list back with GenreItem.CREATOR. The write and read sides must
 * keep the same order and format.
 */
package de.meldalio.tolino.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MusicGenrePlaylist implements Parcelable {

    public static final Creator<MusicGenrePlaylist> CREATOR = new Creator<MusicGenrePlaylist>() {

        @Override
        public MusicGenrePlaylist createFromParcel(Parcel source) {
            return new MusicGenrePlaylist(source);
        }

        @Override
        public MusicGenrePlaylist[] newArray(int size) {
            return new MusicGenrePlaylist[size];
        }

    };

    private List<GenreItem> genreItems = new ArrayList<>();

    public MusicGenrePlaylist() {

    }

    private MusicGenrePlaylist(Parcel src) {
        readFromParcel(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<GenreItem> getGenreItems() {
        return genreItems;
    }

    public void setGenreItems(List<GenreItem> genreItems) {
        this.genreItems = genreItems;
    }

    public boolean isEmpty() {
        return genreItems.isEmpty();
    }

    /**
     * A fresh list is created before reading, so any earlier items are replaced rather than
     * appended to.
     */
    private void readFromParcel(Parcel in) {
        genreItems = new ArrayList<>();
        in.readTypedList(genreItems, GenreItem.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(genreItems);
    }
}
