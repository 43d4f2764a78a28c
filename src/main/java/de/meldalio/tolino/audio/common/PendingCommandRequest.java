/*
 * Handle returned by Core's queued library queries, letting callers cancel them.
 */
package de.meldalio.tolino.audio.common;

public interface PendingCommandRequest {
    void cancel();
}
