/*
 * Starts initialization by handing the context and a fixed books action string to
 * IntentServiceUtil.startIntentService.
 */
package com.meldalio.tolino.recents.initservice;

import android.content.Context;

public class BooksAppInitStrategy implements InitializationStrategy {

    public static final String RUN_BOOKS_INIT_SERVICE_ACTION = "com.meldalio.tolinolinit.app.books.RUN_INITIALIZATION";

    @Override
    public void execute(Context context) {
        IntentServiceUtil.startIntentService(context, RUN_BOOKS_INIT_SERVICE_ACTION);
    }
}
