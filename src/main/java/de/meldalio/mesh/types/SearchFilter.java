/*
 * Names four search filter categories with no attached data or behavior.
 */
package de.meldalio.mesh.types;

public enum SearchFilter {
    ALL, BOOKS, MAGAZINE_AND_NEWSPAPER, DOCUMENTS
}
