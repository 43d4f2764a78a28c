package com.meldalio.tolino.android.ui.interfaces;

/**
 * Delivers a title for a given index.
 */
public interface TitleProvider
{
    /**
     * Implementations decide the valid range of pageIndex and what to return outside it.
     */
    public String getTitle(int pageIndex);
}
