/*
 * A single initialization step that needs only a Context to run.
 */
package com.meldalio.tolino.recents.initservice;

import android.content.Context;

public interface InitializationStrategy {

    void execute(Context context);
}
