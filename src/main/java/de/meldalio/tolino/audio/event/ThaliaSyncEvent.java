/*
 * Signals the start or the end of a synchronization run; the action is final and set once at
 * construction.
 */
package de.meldalio.tolino.audio.event;

public class ThaliaSyncEvent {
    public enum Action{
        ACTION_SYNC_STARTED,
        ACTION_SYNC_FINISHED
    }

    private final Action action;

    public ThaliaSyncEvent(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
