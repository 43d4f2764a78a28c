/*
 * Component that can set up its action bar when asked.
 */
package com.meldalio.commons.interfaces;

public interface Navigable {
	public void initActionbar();
}
