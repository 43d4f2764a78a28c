/*
 * Event that carries one mini-player action from a fixed enum; the action is set at construction
 * and read back by receivers unchanged.
 */
package com.meldalio.commons.events;

public class MiniPlayerEvent {

    public enum Action {
        COLOR_MINI_PLAYER_ON_TRACK_ADDED, SHOW_MINI_PLAYER_ON_TRACK_SELECTED,
        HIDE_MINI_PLAYER_ON_SLIDING_MENU_OPENED,
        SHOW_MINI_PLAYER_ON_SLIDING_MENU_CLOSED,
        HIDE_MINI_PLAYER_ON_PLAYED_TRACK_DELETION
    }

	private Action currentAction;

	public MiniPlayerEvent(Action action) {
		this.currentAction = action;
	}

	public Action getCurrentAction() {
		return currentAction;
	}
}
