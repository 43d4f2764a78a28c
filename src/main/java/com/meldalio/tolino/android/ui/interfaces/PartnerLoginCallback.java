/*
 * Two void callbacks, each passed the MediaType that the login change applies to.
 */
package com.meldalio.tolino.android.ui.interfaces;

import com.meldalio.commons.model.MediaType;

public interface PartnerLoginCallback
{
    public void partnerLoggedIn(MediaType mediaType);

    public void partnerLoggedOut(MediaType mediaType);
}
