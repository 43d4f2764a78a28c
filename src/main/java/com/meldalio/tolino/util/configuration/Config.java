/*
 * Holds process-wide HTTP and app settings in one lazily created Config. getInstance creates it on
 * the first call and returns that same object on every later call, so a setter change is seen by
 * all callers. The timeouts start at 20000 and 30000, and their setters reject values below 1.
 */
package com.meldalio.tolino.util.configuration;

import android.content.Context;

public class Config {

    private static Config instance = null;

    public static final int VALUE_GENRES_SIZE = 1;
    public static final int VALUE_RECOMMENDATION_SIZE = 10;

    /**
     * Stays null until setApplicationContext is called.
     */
    private Context applicationContext;
    private boolean isDebugEnabled = false;
    private int httpTimeout = 20000;
    private int httpTimeoutDownload = 30000;
    private Config httpAsyncConfig = instance;
    private String userAgent = "dt android";

    public static Config getInstance() {
        if (instance == null) {
            try {
                // An exception thrown while constructing is rethrown wrapped in
                // IllegalStateException; instance then stays null, so the next call tries again.
                instance = new Config();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    public int getHttpTimeoutDownload() {
        return httpTimeoutDownload;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setDebugEnabled(boolean isDebugEnabled) {
        this.isDebugEnabled = isDebugEnabled;
    }

    public void setHttpTimeout(int httpTimeout) {
        // For example, setHttpTimeout(0) throws and the previous timeout is kept, while
        // setHttpTimeout(1) is accepted.
        if (httpTimeout < 1)
            throw new IllegalArgumentException("timeout must be greater then 0");
        this.httpTimeout = httpTimeout;
    }

    public void setHttpTimeoutDownload(int httpTimeoutDownload) {
        if (httpTimeoutDownload < 1)
            throw new IllegalArgumentException("timeout must be greater then 0");
        this.httpTimeoutDownload = httpTimeoutDownload;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
