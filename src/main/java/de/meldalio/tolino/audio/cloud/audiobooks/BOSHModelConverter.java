/*
 * Maps BOSH inventory and download-info models onto the local persistence beans.
 * getReleasesFromBOSHAudiobook turns one audiobook into a release with its artist, composers, a
 * genre with an empty name, and placeholder tracks that have no download data yet.
 * updateTrackWithBOSHDownloadInfo later fills in a track's URL, size, format and local file path
 * once download info has been fetched. Track cloud ids encode the deliverable id and the track
 * number, and getDeliverableIdFromTrack splits that id apart again. All methods are static and
 * keep no state.
 */
package de.meldalio.tolino.audio.cloud.audiobooks;

import android.os.Environment;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo.DownloadInfo;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.Audiobook;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.Author;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.Deliverable;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.EpubMetaData;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.FileResource;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanAuthor;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrackDownloadInfo;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrackFormat;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.lib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BOSHModelConverter {

    /**
     * Query string appended to a SCALEDCOVER resource URL; that scaled image is used only when no
     * FRONTCOVERIMAGE resource exists.
     */
    private static final String AUDIOBOOK_SCALED_IMAGE = "?size=WS-B04";

    public static LocalBeanRelease getReleasesFromBOSHAudiobook(Audiobook audiobook) {
        final LocalBeanRelease release = new LocalBeanRelease();
        release.setContentLocationAsType(LocalContentLocation.THALIA);
        final EpubMetaData epubMetaData = audiobook.epubMetaData;
        // Title and track count come from the first deliverable only, and an empty deliverable
        // list throws IndexOutOfBoundsException here.
        final Deliverable deliverable = epubMetaData.deliverable.get(0);
        // A release id is the content location's prefix followed by the publication identifier.
        release.setId(LocalContentLocation.THALIA.getIdPrefix() + epubMetaData.identifier);
        final List<FileResource> epubMetaDataFileResources = epubMetaData.fileResource;
        String frontCoverURL = null;
        String scaledCoverURL = null;
        // When several resources share a type, the last one in the list wins.
        for(final FileResource fileResource : epubMetaDataFileResources) {
            // equals is called on the type itself, so a resource with a null type throws
            // NullPointerException.
            if(fileResource.type.equals("SCALEDCOVER"))
                scaledCoverURL = fileResource.resource + AUDIOBOOK_SCALED_IMAGE;
            if(fileResource.type.equals("FRONTCOVERIMAGE"))
                frontCoverURL = fileResource.resource;
        }
        if(frontCoverURL == null) {
            frontCoverURL = scaledCoverURL;
        }
        release.setImageUrl(frontCoverURL);
        release.setTitle(deliverable.title);
        release.setType(epubMetaData.type);
        release.setNumberOfTracks(deliverable.tracks);
        // The first and last release dates both come from the single issued timestamp, which
        // java.util.Date reads as milliseconds.
        release.setReleaseDateFirst(new Date(epubMetaData.issued));
        release.setReleaseDateLast(new Date(epubMetaData.issued));
        final LocalBeanArtist artist = new LocalBeanArtist();
        artist.setName(getArtistDescriptionFromBOSHAuthors(epubMetaData.author));
        artist.setAppearsAs(getArtistDescriptionFromBOSHAuthors(epubMetaData.author));
        // The artist id is the decimal hash code of the joined author names, so releases with the
        // same joined string share one artist id, and different strings may collide.
        artist.setId(getArtistDescriptionFromBOSHAuthors(epubMetaData.author).hashCode() + "");
        release.setArtist(artist);
        release.setComposers(getAuthorsFromBOSHAuthors(epubMetaData.author, release));
        final LocalBeanGenre genre = new LocalBeanGenre();
        genre.setName("");
        release.setGenre(genre);
        // The first deliverable's track count is applied to every deliverable, so two deliverables
        // with a count of 5 produce 10 tracks.
        final List<LocalBeanTrack> tracks = getTracksFromBOSHDeliverables(deliverable.tracks, epubMetaData.deliverable, release, genre, artist);
        release.setTracks(tracks);
        // Stays null when extData is missing.
        release.setTransactionId(epubMetaData.extData!=null?epubMetaData.extData.transactionId:null);
        return release;
    }

    /**
     * Prefixes each id the same way release ids are built in getReleasesFromBOSHAudiobook, keeping
     * the input order.
     */
    public static List<String> getReleasesIdsFromBOSHAudiobook(List<String> audiobooksIds) {
        final List<String> cloudAudiobooksIds = new ArrayList<>();
        for(final String audiobookId : audiobooksIds) {
            cloudAudiobooksIds.add(LocalContentLocation.THALIA.getIdPrefix() + audiobookId);
        }
        return cloudAudiobooksIds;
    }

    /**
     * Joins the names with a comma and a space and adds no separator after the last one; names A
     * and B give "A, B". A null name is appended as the text "null".
     */
    private static String getArtistDescriptionFromBOSHAuthors(List<Author> authors) {
        final StringBuffer artistStr = new StringBuffer();
        for(int i=0; i<authors.size(); i++) {
            artistStr.append(authors.get(i).name);
            if(i < authors.size() - 1)
                artistStr.append(", ");
        }
        return artistStr.toString();
    }

    /**
     * Each composer keeps a back reference to the release it belongs to.
     */
    private static List<LocalBeanAuthor> getAuthorsFromBOSHAuthors(List<Author> authors, LocalBeanRelease release) {
        final List<LocalBeanAuthor> localBeanAuthors = new ArrayList<>();
        for(final Author author : authors) {
            localBeanAuthors.add(getAuthorFromBOSHAuthor(author, release));
        }
        return localBeanAuthors;
    }

    private static LocalBeanAuthor getAuthorFromBOSHAuthor(Author author, LocalBeanRelease release) {
        final LocalBeanAuthor localBeanAuthor = new LocalBeanAuthor();
        localBeanAuthor.setName(author.name);
        localBeanAuthor.setRelease(release);
        return localBeanAuthor;
    }

    private static List<LocalBeanTrack> getTracksFromBOSHDeliverables(int trackCount, List<Deliverable> deliverables, LocalBeanRelease release, LocalBeanGenre genre, LocalBeanArtist artist) {
        final List<LocalBeanTrack> tracks = new ArrayList<>();
        for(final Deliverable deliverable : deliverables) {
            // Each deliverable's purchased timestamp, in milliseconds, is given to all of its
            // tracks.
            final Date purchaseDate = new Date(deliverable.purchased);
            tracks.addAll(getTracksFromBOSHFileResources(trackCount, release, deliverable.identifier, purchaseDate, genre, artist));
        }
        return tracks;
    }

    private static List<LocalBeanTrack> getTracksFromBOSHFileResources(int trackCount, LocalBeanRelease release, String deliverableId, Date purchaseDate, LocalBeanGenre genre, LocalBeanArtist artist) {
        final List<LocalBeanTrack> tracks = new ArrayList<>();
        // Track numbers are one-based, so i = 0 becomes track 1.
        for(int i = 0; i < trackCount; i++) {
            int trackNo = i + 1;
            final LocalBeanTrack localBeanTrack = new LocalBeanTrack(release);
            localBeanTrack.setContentLocationAsType(LocalContentLocation.THALIA);
            // The cloud id is the prefix, the deliverable id, an underscore and the track number;
            // deliverable D7 and track 3 give the prefix plus "D7_3". getDeliverableIdFromTrack
            // relies on this layout.
            localBeanTrack.setCloudId(
                    LocalContentLocation.THALIA.getIdPrefix() + deliverableId + "_" + Integer.toString(trackNo)
            );
            localBeanTrack.setGenre(genre);
            localBeanTrack.setPurchaseDate(purchaseDate);
            // The title is a localized placeholder formatted with the track number.
            localBeanTrack.setTitle(TolinoApplication.getInstance().getResources().getString(R.string.track_title_placeholder, trackNo));
            localBeanTrack.setTrackNo(trackNo);
            // Starts empty; updateTrackWithBOSHDownloadInfo replaces it with a list of one entry.
            localBeanTrack.setDownloadInfoList(new ArrayList<LocalBeanTrackDownloadInfo>());
            localBeanTrack.setArtist(artist);
            tracks.add(localBeanTrack);
        }
        return tracks;
    }

    public static String getDeliverableIdFromTrack(LocalBeanTrack track) {
        String cloudId = track.getCloudIdWithoutPrefix();
        // Cuts at the last underscore, so a deliverable id that contains underscores survives:
        // "D_7_3" gives "D_7". A cloud id with no underscore makes lastIndexOf return -1, and
        // substring then throws.
        return cloudId.substring(0, cloudId.lastIndexOf('_'));
    }

    public static void updateTrackWithBOSHDownloadInfo(LocalBeanTrack track, DownloadInfo downloadInfo) {
        track.setUrl(downloadInfo.contentUrl);
        final List<LocalBeanTrackDownloadInfo> downloadInfoList = getTrackDownloadInfosFromBOSHDownloadInfo(downloadInfo, track);
        track.setDownloadInfoList(downloadInfoList);
        track.setFileSize(downloadInfo.fileSize);
        // The track number from the server overwrites the one set when the placeholder track was
        // built.
        track.setTrackNo(downloadInfo.trackNo);
        // Must run after setUrl, because the local file name is derived from the track URL.
        String localPath = generateLocalPathForTrack(track.getRelease().getTitle(), track.getUrl());
        track.setLocalPath(localPath);
    }

    private static String generateLocalPathForTrack(String releaseTitle, String url) {
        String fileName = BOSHUtils.getFileName(url);
        String albumPath = BOSHUtils.sanitizeFileName(releaseTitle) + "/" + BOSHUtils.sanitizeFileName(fileName);
        // Files are placed under the public external Audiobooks directory, in one folder per
        // sanitized release title.
        return Environment.getExternalStoragePublicDirectory("Audiobooks") + "/" + albumPath;
    }

    private static List<LocalBeanTrackDownloadInfo> getTrackDownloadInfosFromBOSHDownloadInfo(DownloadInfo downloadInfo, LocalBeanTrack track) {
        final List<LocalBeanTrackDownloadInfo> trackDownloadInfos = new ArrayList<>();
        final LocalBeanTrackDownloadInfo trackDownloadInfo = new LocalBeanTrackDownloadInfo(track);
        trackDownloadInfo.setDownloadUrl(downloadInfo.contentUrl);
        final LocalBeanTrackFormat localBeanTrackFormat = new LocalBeanTrackFormat();
        final BOSHUtils.AudioMime audioMime = BOSHUtils.AudioMime.getByMimeName(downloadInfo.format);
        // A format with no matching AudioMime is stored as -1; otherwise the enum ordinal is
        // stored, so reordering the AudioMime constants changes the meaning of stored values.
        localBeanTrackFormat.setFileFormat(audioMime != null ? audioMime.ordinal() : -1);
        trackDownloadInfo.setTrackFormat(localBeanTrackFormat);
        trackDownloadInfos.add(trackDownloadInfo);
        return trackDownloadInfos;
    }
}
