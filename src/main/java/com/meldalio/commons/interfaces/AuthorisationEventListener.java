/*
 * Three notifications for authorisation outcomes, each passing a URL type string.
 */
package com.meldalio.commons.interfaces;

public interface AuthorisationEventListener {

	void onAuthorisationFinished(String urlTyp);
	
	void onAuthorisationFailed(String urlTyp);
	
	void onRegistrationFinished(String urlTyp);
	
}
