/*
 * Supplies user agent, country code and language code for requests.
 */
package com.meldalio.commons.interfaces;

public interface DeviceParameter {
	
	public String  getCustomUserAgent(); 

	public String  getCountryCode();

	public String  getLanguageCode();

}
