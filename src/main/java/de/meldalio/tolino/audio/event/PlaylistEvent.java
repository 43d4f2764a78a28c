/*
 * Same shape as the list-view event but for the playlist: add or select a track, with the full
 * track list and trackIndex naming the chosen entry.
 */
package de.meldalio.tolino.audio.event;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public class PlaylistEvent {

    public enum Action {
        ACTION_ADD_TRACK,
        ACTION_SELECT_TRACK;
    }

    private List<LocalBeanTrack> allTracks;
    private int trackIndex;
    private Action currentAction;

    /**
     * trackIndex is not checked against the list size, so a consumer indexing into getTracks must
     * cope with an out-of-range value.
     */
    public PlaylistEvent(List<LocalBeanTrack> tracks, int trackIndex, Action action) {
        this.allTracks = tracks;
        this.trackIndex = trackIndex;
        this.currentAction = action;
    }

    public List<LocalBeanTrack> getTracks() {
        return this.allTracks;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public Action getCurrentAction() {
        return this.currentAction;
    }
}
