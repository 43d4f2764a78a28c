/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.meldalio.tolino.android.ui.events;

public class FirstTimeUsageBooksDialogNegativeButtonEvent
{
}
