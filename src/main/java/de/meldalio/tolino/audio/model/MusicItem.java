/*
 * Turns a LocalBeanTrack into a ContentItem for music lists and search. The constructor copies id,
 * title, cover and local path from the track. It then builds one lowercase search string from the
 * description, release title, genre name and purchase year. containsIgnoreCase matches a
 * lowercased query against that string with a plain substring test.
 */
package de.meldalio.tolino.audio.model;

import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.Calendar;

public class MusicItem extends ContentItem {
    public LocalBeanTrack track = null;

    public MusicItem(LocalBeanTrack entry) {
        // A null track is rejected up front because every field below is read from it.
        if (entry == null) {
            throw new IllegalArgumentException("track is not allowed to be null");
        }
        this.track = entry;

        id = entry.getIdAsString();
        title = entry.getTitle();

        LocalBeanArtist artist = entry.getArtist();

        if (artist != null) {
            // With an artist, the description is its appearsAs text, a space, then the title, e.g.
            // "Band Song"; this description is also the start of the search term.
            description = artist.getAppearsAs() + " " + entry.getTitle();
        } else {
            description = entry.getTitle();
        }

        LocalBeanRelease release = entry.getRelease();
        if (release != null) {
            cover = release.getImageUrl();
        }
        sampleContent = false;
        fileName = entry.getLocalPath();

        createSearchTerm();
    }

    /**
     * Check if the search term is contained in any of the relevant metadata of this item
     * if so, this item is included in the search results.
     *
     * @param searchTerm the term to search for
     * @return true if it was found in this item, else false
     */
    @Override
    public boolean containsIgnoreCase(String searchTerm) {
        String lowerSearchTerm = searchTerm.toLowerCase();

        if (this.searchTerm == null) {
            createSearchTerm();
        }

        return this.searchTerm != null && this.searchTerm.contains(lowerSearchTerm);
    }

    private void createSearchTerm() {
        searchTerm = description;
        if (track != null && track.getRelease() != null && track.getRelease().getTitle() != null) {
            searchTerm += " " + track.getRelease().getTitle();
        }
        if (track != null && track.getGenre() != null && track.getGenre().getName() != null) {
            searchTerm += " " + track.getGenre().getName();
        }
        // Only the year of the purchase date is added, read through a Calendar in the default time
        // zone; a purchase in 2015 appends " 2015".
        if (track != null && track.getPurchaseDate() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(track.getPurchaseDate());
            String year = String.valueOf(c.get(Calendar.YEAR));
            if(year != null) {
                searchTerm += " " + year;
            }
        }

        // Lowercasing here lets containsIgnoreCase compare a lowercased query with a plain
        // contains.
        if (searchTerm != null && !"".equals(searchTerm)) {
            searchTerm = searchTerm.toLowerCase();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentType getType() {
        return ContentType.MUSIC;
    }
}
