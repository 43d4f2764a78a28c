package com.meldalio.tolino.util.configuration.application.util.reflection;

import java.lang.reflect.Method;

/**
 * Asks a time server for the current time through the platform's hidden class
 * android.net.SntpClient, reached by reflection.
 */
public class ProxySntpClient {

    private Object sntpClient;

    public ProxySntpClient() {
        try {
            sntpClient = Class.forName("android.net.SntpClient").newInstance();
        } catch (Exception e) {
            sntpClient = null;
        }
    }

    /**
     * @return true if the server answered within the timeout (milliseconds)
     */
    public boolean requestTime(String host, int timeout) {
        if (sntpClient == null) {
            return false;
        }
        try {
            final Method requestTime = sntpClient.getClass().getMethod("requestTime", String.class, int.class);
            return (Boolean) requestTime.invoke(sntpClient, host, timeout);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The time (ms since 1970) the server gave, as of getNtpTimeReference().
     */
    public long getNtpTime() {
        return callLong("getNtpTime");
    }

    /**
     * SystemClock.elapsedRealtime() when the server's time was received.
     */
    public long getNtpTimeReference() {
        return callLong("getNtpTimeReference");
    }

    private long callLong(String methodName) {
        if (sntpClient == null) {
            return 0;
        }
        try {
            return (Long) sntpClient.getClass().getMethod(methodName).invoke(sntpClient);
        } catch (Exception e) {
            return 0;
        }
    }
}
