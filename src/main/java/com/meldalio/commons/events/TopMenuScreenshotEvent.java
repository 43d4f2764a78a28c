/*
 * Event that carries one of two screenshot actions, take or destroy, fixed at construction and
 * read by receivers.
 */
package com.meldalio.commons.events;

public class TopMenuScreenshotEvent {
	
	public enum Action{
		ACTION_TAKE_SCREENSHOT,
		ACTION_DESTROY_SCREENSHOT
	};
	
	private Action currentAction;
	
	public TopMenuScreenshotEvent(Action action){
		currentAction = action;
	}

	public Action getCurrentAction() {
		return currentAction;
	}

}
