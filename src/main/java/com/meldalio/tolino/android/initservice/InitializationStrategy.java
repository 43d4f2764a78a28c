/*
 * Startup step contract: implementations do their work in execute().
 */
package com.meldalio.tolino.android.initservice;

public interface InitializationStrategy {
    public void execute ();
}
