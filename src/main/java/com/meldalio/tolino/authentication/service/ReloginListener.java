package com.meldalio.tolino.authentication.service;

import de.meldalio.oauth2.BeanToken;

/**
 * callback for the result of a relogin, delivering the new token on success
 */
public interface ReloginListener {

    /**
     * Called on success with the new token.
     */
    void done(BeanToken beanToken);

    /**
     * Called on failure; carries no details.
     */
    void error();

}
