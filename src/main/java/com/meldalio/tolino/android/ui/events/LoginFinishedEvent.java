/*
 * Empty class with one no-argument constructor; only its type carries meaning.
 */
package com.meldalio.tolino.android.ui.events;

public class LoginFinishedEvent
{
    public LoginFinishedEvent()
    {
    }
}
