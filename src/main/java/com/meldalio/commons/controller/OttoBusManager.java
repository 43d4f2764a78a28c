/*
 * Holds five Otto event buses as static fields, each created on the first call to its getter and
 * then reused, so callers of the same getter share one bus. Each bus uses ThreadEnforcer.ANY, so
 * it accepts posts and registrations from any thread.
 */
package com.meldalio.commons.controller;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class OttoBusManager {

	private static Bus bus, musicBus, openSlidingMenuBus, hideProgressDialogBus, settingsAdobeDialogBus;

	/**
	 * Private so that the class is used only through its static getters.
	 */
	private OttoBusManager() {
	}

	public synchronized static Bus getBus() {
		if (bus == null)
			bus = new Bus(ThreadEnforcer.ANY);
		return bus;
	}

	public static Bus getMusicEventBus() {
		if (musicBus == null)
			musicBus = new Bus(ThreadEnforcer.ANY);
		return musicBus;
	}

	public static Bus getProgressDialogBus() {
		if (hideProgressDialogBus == null)
			hideProgressDialogBus = new Bus(
					ThreadEnforcer.ANY);
		return hideProgressDialogBus;
	}
	
	public static Bus getOpenSlidingMenuBus() {
		if (openSlidingMenuBus == null)
			openSlidingMenuBus = new Bus(
					ThreadEnforcer.ANY);
		return openSlidingMenuBus;
	}
	
	public static Bus getSettingsAdobeDialogBus() {
		if (settingsAdobeDialogBus == null)
			settingsAdobeDialogBus = new Bus(
					ThreadEnforcer.ANY);
		return settingsAdobeDialogBus;
	}
}
