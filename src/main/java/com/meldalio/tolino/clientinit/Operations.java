/*
 * Host-activity callback receiving the chosen country and its configuration JSON, either possibly
 * null.
 */
package com.meldalio.tolino.clientinit;

public interface Operations {

    void proceed(String pCountry, String stringResellerConfig);
}
