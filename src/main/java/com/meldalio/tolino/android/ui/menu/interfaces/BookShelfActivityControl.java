/*
 * Declares the callback a book shelf screen offers for opening a deliverable's detail page.
 */
package com.meldalio.tolino.android.ui.menu.interfaces;

import de.meldalio.mesh.beans.BeanDeliverable;

// @formatter:off

public interface BookShelfActivityControl extends ShelfActivityControl {

	public void showBookDetailPage(BeanDeliverable beanDeliverable);

}
// @formatter:on
