package de.meldalio.tolino.audio.initservice;

/**
 * Strategy pattern for initialization strategies.
 */
public interface InitializationStrategy {
    /**
     * Starts the step. Any outcome is reported through the implementation's own callbacks.
     */
    void execute();
}
