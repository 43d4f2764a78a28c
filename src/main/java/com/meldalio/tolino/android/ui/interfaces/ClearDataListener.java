/*
 * Callback interface with one method, dataCleared, taking no arguments and returning nothing.
 */
package com.meldalio.tolino.android.ui.interfaces;

public interface ClearDataListener
{

    public abstract void dataCleared();
}
