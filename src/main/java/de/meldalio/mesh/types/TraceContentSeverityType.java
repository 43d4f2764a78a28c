package de.meldalio.mesh.types;

/**
 * trace severity types
 */
public enum TraceContentSeverityType
{
    /**
     * error
     */
    ERROR,
    /**
     * warning
     */
    WARNING,
    /**
     * info
     */
    INFO,
    /**
     * debug
     */
    DEBUG
}
