/*
 * Supplies an AuthenticationInterface with no credentials for requests made before any login, such
 * as the reseller configuration fetch in ClientInitializationActivity. Getters return null or
 * false, and every callback ignores its input and never throws, so the backend sees a client that
 * is unauthenticated, has no refresh token and is not in demo mode.
 */
package com.meldalio.tolino.clientinit;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

/**
 * Authentication stump.<br>
 * <br>
 */
public class NullAuthenticationInterface
      implements AuthenticationInterface
{

   @Override
   public String getAccessToken ()
   {
      // No access token, so requests go out without one.
      return null;
   }

   @Override
   public String getDeviceId ()
   {
      return null;
   }

   @Override
   public String getDeviceKey ()
   {
      return null;
   }

   @Override
   public boolean hasRefreshToken ()
   {
      return false;
   }

   @Override
   public boolean isAuthenticated ()
   {
      // Always false, so callers see the client as logged out.
      return false;
   }

   @Override
   public void onAuthenticationFailed ()
      throws BackendException
   {
   }

   /**
    * Ignored; nothing is reset or retried.
    */
   @Override
   public void onAuthenticationFailed (boolean pIsNextLoginImminent)
      throws BackendException
   {
   }

   @Override
   public void onReceiveAccessToken (@NonNull final String pToken)
      throws BackendException
   {
   }

   @Override
   public void onReceiveDeviceId (@NonNull final String pDeviceId)
      throws BackendException
   {
   }

   @Override
   public void onReceiveDeviceKey (@NonNull final String pDeviceKey)
      throws BackendException
   {
   }

   @Override
   public void onReceiveUserId (String pUserId)
      throws BackendException
   {
   }

   @Override
   public void resetUserId ()
      throws BackendException
   {
   }

   @Override
   public boolean isDemoMode ()
   {
      return false;
   }

}
