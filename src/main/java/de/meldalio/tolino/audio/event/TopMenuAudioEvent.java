/*
 * Carries a top-menu choice, either a switch between the tracks and albums views or one of five
 * sort orders, together with a display text for the chosen sort.
 */
package de.meldalio.tolino.audio.event;

/**
 * Event for top menu action bar.
 * <p/>
 * Action command flags.
 */
public class TopMenuAudioEvent {
    public enum Action {
        ACTION_SWITCH_TRACKS_VIEW,
        ACTION_SWITCH_ALBUMS_VIEW,
        ACTION_SORT_ALPHABETICALLY,
        ACTION_SORT_BY_ARTIST,
        ACTION_SORT_BY_GENRE,
        ACTION_SORT_BY_LAST_ADDED,
        ACTION_SORT_BY_AUTHOR;
    }

    private final Action action;
    /**
     * Not final and not checked against the action, so a view switch may carry any text, including
     * null.
     */
    private String sortingText;

    public TopMenuAudioEvent(Action action, String sortingText) {
        this.action = action;
        this.sortingText = sortingText;
    }

    public Action getAction() {
        return action;
    }

    public String getSortingText() {
        return sortingText;
    }
}
