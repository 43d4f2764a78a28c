/*
 * Callback that receives an asynchronous task's result when it finishes.
 */
package de.meldalio.tolino.audio.release.listener;

public interface AsyncResultListener<T> {
    void onFinished(T result);
}
