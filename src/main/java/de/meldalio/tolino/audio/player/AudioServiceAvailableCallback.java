/*
 * Called once the audio service is bound and usable through the player adapter.
 */
package de.meldalio.tolino.audio.player;

public interface AudioServiceAvailableCallback {
    void onServiceAvailable();
}
