/*
 * Lazily created singleton that posts each command to the Handler given to init; init must run
 * first, as the handler starts out null.
 */
package com.meldalio.commons.ui.runner;

import android.os.Handler;

public class CommandUIRunner implements UiRunner {

	private static CommandUIRunner instance = null;

	private static Handler handler = null;

	public static CommandUIRunner getInstance() {
		if (instance == null) {
			instance = new CommandUIRunner();
		}
		return instance;
	}

	public static void init(Handler pHandler) {
		handler = pHandler;
	}

	@Override
	public void enqueuOnUiThread(Runnable pCommand) {

		handler.post(pCommand);

	}
}
