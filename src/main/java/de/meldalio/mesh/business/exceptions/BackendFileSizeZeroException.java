/*
 * Backend exception with a fixed message about a download that finished with zero bytes, and no
 * cause.
 */
package de.meldalio.mesh.business.exceptions;

import com.meldalio.commons.exceptions.BackendException;

public class BackendFileSizeZeroException extends BackendException {

    private static final long serialVersionUID = 3315851872306140032L;

    public BackendFileSizeZeroException() {
        super("Download finished with size 0");
    }

}
