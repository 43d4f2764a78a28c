/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.meldalio.tolino.android.widget;

public class StackWidgetEvent {

}
