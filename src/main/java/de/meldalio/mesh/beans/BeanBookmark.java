/*
 * Abstract serializable base for bookmarks; each subclass reports a primary key, one of the two
 * type codes below, and a position string.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public abstract class BeanBookmark
 implements Serializable
{
    public final static int BOOKMAR_TYPE_DOGEAR = 0;

    public final static int BOOKMAR_TYPE_COMMENT = 1;

    public abstract long getBookmarkPrimaryKey();

    public abstract int getBookmarkType();

    public abstract String getDocumentPosition();
}
