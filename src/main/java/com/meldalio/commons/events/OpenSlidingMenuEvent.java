/*
 * Event that carries an optional menu action; when built with the no-argument constructor,
 * getCurrentAction returns null.
 */
package com.meldalio.commons.events;

public class OpenSlidingMenuEvent {

	public enum Action {
		HIDE_POPUP_AND_OPEN_MENU, OPEN_MENU
	};

	private Action currentAction;
	
	public OpenSlidingMenuEvent(){
	}

	public OpenSlidingMenuEvent(Action action) {
		currentAction = action;
	}

	public Action getCurrentAction() {
		return currentAction;
	}

}
