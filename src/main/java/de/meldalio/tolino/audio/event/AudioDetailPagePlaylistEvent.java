/*
 * Carries a playlist command or play-state change for the audio detail page: the action plus, for
 * playing a track, the track list and the index of the track to use within it.
 */
package de.meldalio.tolino.audio.event;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public class AudioDetailPagePlaylistEvent {

    public enum Action {
        ACTION_PLAY_TRACK,
        ACTION_TRACK_PAUSED,
        ACTION_TRACK_PLAYING;
    }

    private Action currentAction;
    private List<LocalBeanTrack> tracks;
    private int trackIndex;

    public AudioDetailPagePlaylistEvent(List<LocalBeanTrack> tracks, int trackIndex, Action action) {
        this.tracks = tracks;
        this.trackIndex = trackIndex;
        this.currentAction = action;
    }

    /**
     * Action-only form: tracks stays null and trackIndex stays 0, so readers must check the action
     * before using either.
     */
    public AudioDetailPagePlaylistEvent(Action action) {
        this.currentAction = action;
    }

    public List<LocalBeanTrack> getTracks() {
        return this.tracks;
    }

    public int getTrackIndex() {
        return this.trackIndex;
    }

    public Action getCurrentAction() {
        return currentAction;
    }
}
