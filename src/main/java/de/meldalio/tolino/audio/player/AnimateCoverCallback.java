package de.meldalio.tolino.audio.player;

/**
 * Callback listener for animations in cover view.
 */
public interface AnimateCoverCallback
{
    /**
     * Before the cover animation is starting.
     * @param playing Runnable to be triggered.
     */
    void animateCoverBefore( Runnable playing );

    /**
     * After the cover animation.
     */
    void animateCoverAfter();
    
}
