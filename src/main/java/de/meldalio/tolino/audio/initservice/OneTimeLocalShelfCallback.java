/*
 * Records whether a single shelf command succeeded by writing true or false under prefName in the
 * given preferences.
 */
package de.meldalio.tolino.audio.initservice;

import android.content.SharedPreferences;

import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.logger.Logger;

import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;

/**
 * Shelf callback that stores the outcome of a single command as a boolean preference.
 */
public class OneTimeLocalShelfCallback implements LocalShelfCallback {

    protected String prefName;
    protected SharedPreferences sharedPreferences;

    public OneTimeLocalShelfCallback(String prefName, SharedPreferences sharedPreferences) {
        this.prefName = prefName;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onCommandCompleted() {
        // commit writes synchronously and its boolean result is ignored here; the stored value
        // overwrites any earlier outcome for the same name.
        sharedPreferences.edit().putBoolean(this.prefName, true).commit();
    }

    @Override
    public void onCommandError(Callback.ErrorType... errorTypes) {
        sharedPreferences.edit().putBoolean(this.prefName, false).commit();
        Logger.d("onCommandError " + errorTypes.toString());
    }
}
