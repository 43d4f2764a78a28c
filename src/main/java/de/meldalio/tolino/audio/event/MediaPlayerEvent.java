/*
 * Tells the media player to show itself, pause or play the track; the action is its only payload.
 */
package de.meldalio.tolino.audio.event;

public class MediaPlayerEvent {

    public enum Action {
        SHOW,
        ACTION_PAUSE_TRACK,
        ACTION_PLAY_TRACK;
    }

    private Action currentAction;

    public MediaPlayerEvent(Action action) {
        this.currentAction = action;
    }

    public Action getCurrentAction() {
        return currentAction;
    }
}
