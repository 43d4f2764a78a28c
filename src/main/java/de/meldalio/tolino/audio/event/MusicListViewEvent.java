/*
 * Reports a track being added or selected in the music list view, carrying the whole track list
 * and the position of the affected entry within it.
 */
package de.meldalio.tolino.audio.event;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.util.List;

public class MusicListViewEvent {

    public enum Action {
        ACTION_ADD_TRACK,
        ACTION_SELECT_TRACK;
    }

    private List<LocalBeanTrack> allTracks;
    private int position;
    private Action currentAction;

    /**
     * The list reference is stored as passed in, so later changes to that list show through
     * getTracks.
     */
    public MusicListViewEvent(List<LocalBeanTrack> tracks, int position, Action action) {
        this.allTracks = tracks;
        this.position = position;
        this.currentAction = action;
    }

    public List<LocalBeanTrack> getTracks() {
        return this.allTracks;
    }

    public int getPosition() {
        return this.position;
    }

    public Action getCurrentAction() {
        return this.currentAction;
    }
}
