/*
 * Callback interface that hands a BeanDeliverable eBook to its implementer.
 */
package com.meldalio.tolino.reader.interfaces;

import de.meldalio.mesh.beans.BeanDeliverable;

public interface OnNonReadableEBookInterface {

    public void onNonReadableEBook(BeanDeliverable eBook);

}
