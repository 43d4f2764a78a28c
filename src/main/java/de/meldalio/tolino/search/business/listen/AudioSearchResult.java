/*
 * Mutable holder for one audio search hit: ids, track and album titles, artist, image URL, content
 * type, album id, storage location and speaker name. equals and hashCode both cover all nine
 * fields, so changing any field through a setter after the object is put in a hash-based
 * collection changes its hash and breaks lookups. speakerName is not taken by the constructor and
 * stays null until setSpeakerName is called.
 */
package de.meldalio.tolino.search.business.listen;

import com.meldalio.commons.model.ContentType;

import de.meldalio.tolino.search.business.model.LocalContentLocation;

public class AudioSearchResult {
    private int id;
    private String trackTitle;
    private String albumTitle;
    private String imageUrl;
    private String artistName;
    private ContentType type;
    private LocalContentLocation contentLocation;

    private String albumId;
    private String speakerName;

    /**
     * The parameter order is albumTitle before trackTitle, unlike the field order, so swapped
     * arguments compile silently. The parameter named contentlocation feeds the contentLocation
     * field.
     */
    public AudioSearchResult(int id, String albumTitle, String trackTitle, String artistName, String imageUrl, ContentType type, String albumId, LocalContentLocation contentlocation) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.trackTitle = trackTitle;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.albumId = albumId;
        this.contentLocation = contentlocation;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    /**
     * Strings are compared with equals, with two nulls counted as equal; type and contentLocation
     * are enums and are compared by reference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioSearchResult that = (AudioSearchResult) o;

        if (id != that.id) return false;
        if (albumId != null ? !albumId.equals(that.albumId) : that.albumId != null) return false;
        if (albumTitle != null ? !albumTitle.equals(that.albumTitle) : that.albumTitle != null)
            return false;
        if (artistName != null ? !artistName.equals(that.artistName) : that.artistName != null)
            return false;
        if (contentLocation != that.contentLocation) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (speakerName != null ? !speakerName.equals(that.speakerName) : that.speakerName != null)
            return false;
        if (trackTitle != null ? !trackTitle.equals(that.trackTitle) : that.trackTitle != null)
            return false;
        if (type != that.type) return false;

        return true;
    }



    /**
     * Uses the same nine fields as equals with the usual 31 multiplier, so equal objects always
     * give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (trackTitle != null ? trackTitle.hashCode() : 0);
        result = 31 * result + (albumTitle != null ? albumTitle.hashCode() : 0);

        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (artistName != null ? artistName.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (contentLocation != null ? contentLocation.hashCode() : 0);
        result = 31 * result + (albumId != null ? albumId.hashCode() : 0);
        result = 31 * result + (speakerName != null ? speakerName.hashCode() : 0);

        return result;
    }

    /**
     * The label printed is "MusicSearchResult", and speakerName is left out of the output.
     */
    @Override
    public String toString() {
        return "MusicSearchResult{" +
                "id=" + id +
                ", trackTitle='" + trackTitle + '\'' +
                ", albumTitle='" + albumTitle + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", artistName='" + artistName + '\'' +
                ", type=" + type +
                ", contentLocation=" + contentLocation +
                ", albumId='" + albumId + '\'' +
                '}';
    }

    /**
     * Returns the same albumId field as getAlbumId.
     */
    public String getReleaseId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public LocalContentLocation getContentLocation() {
        return contentLocation;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setContentLocation(LocalContentLocation contentLocation) {
        this.contentLocation = contentLocation;
    }
}
