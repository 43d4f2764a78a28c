package de.meldalio.mesh.business.exceptions;

import com.meldalio.commons.exceptions.BackendException;

/**
 * Backend exception subtype with no members of its own; callers tell it apart only by its type.
 */
public class BackendTriedToUploadEmptyFile extends BackendException {
}
