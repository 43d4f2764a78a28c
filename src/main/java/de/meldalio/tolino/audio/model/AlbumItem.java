package de.meldalio.tolino.audio.model;

import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;

import java.util.Calendar;

/**
 * Requires a {@link LocalBeanRelease release} and
 * holds it.
 */
public class AlbumItem extends ContentItem {
    public LocalBeanRelease release;

    /**
     * The entry must not be null, since its id is read at once. The release is kept so that the
     * search term can add the genre and the release years.
     */
    public AlbumItem(LocalBeanRelease entry) {
        this.release = entry;

        id = entry.getId();
        title = entry.getTitle();

        LocalBeanArtist artist = entry.getArtist();

        if (artist != null) {
            // The artist's appearsAs text and the title are joined with a space. The search
            // term starts from this description, so the artist is searchable too.
            description = artist.getAppearsAs() + " " + entry.getTitle();
        } else {
            description = entry.getTitle();
        }

        cover = entry.getImageUrl();
        sampleContent = false;
        fileName = "";

        // The search term is built once here. containsIgnoreCase rebuilds it only while it is
        // null.
        createSearchTerm();
    }

    /**
     * Check if the search term is contained in any of the relevant
     * metadata of this item if so, this item is included in the
     * search results.
     *
     * @param searchTerm
     *            the term to search for
     * @return true if it was found in this item, else false
     */
    @Override
    public boolean containsIgnoreCase(String searchTerm) {
        return containsIgnoreCase(searchTerm, true);
    }

    /**
     * searchTerm must not be null, because it is lower-cased first. This is a plain substring
     * test, so "roc" matches a genre "Rock".
     */
    public boolean containsIgnoreCase(String searchTerm, boolean includeTracks) {
        String lowerSearchTerm = searchTerm.toLowerCase();

        if (this.searchTerm == null) {
            createSearchTerm();
        }

        return this.searchTerm != null && this.searchTerm.contains(lowerSearchTerm);
    }

    /**
     * Builds "description genre firstYear lastYear", space separated, then lower-cases it. Each
     * part is skipped when its value is null. Both years are added even when they are the same,
     * for example "... 2001 2001".
     */
    private void createSearchTerm() {
        searchTerm = description;
        if (release != null && release.getGenre() != null && release.getGenre().getName() != null) {
            searchTerm += " " + release.getGenre().getName();
        }

        // release year
        if (release != null) {
            Calendar c = Calendar.getInstance();
            if (release.getReleaseDateFirst() != null) {
                c.setTime(release.getReleaseDateFirst());
                String year = String.valueOf(c.get(Calendar.YEAR));
                if (year != null) {
                    searchTerm += " " + year;
                }
            }
            if (release.getReleaseDateLast() != null) {
                c.setTime(release.getReleaseDateLast());
                String year = String.valueOf(c.get(Calendar.YEAR));
                if (year != null) {
                    searchTerm += " " + year;
                }
            }
        }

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
