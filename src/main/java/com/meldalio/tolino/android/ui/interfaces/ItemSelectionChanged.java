/*
 * Callback interface with one no-argument method and no return value.
 */
package com.meldalio.tolino.android.ui.interfaces;

public interface ItemSelectionChanged
{
    void itemSelectionChanged();
}
