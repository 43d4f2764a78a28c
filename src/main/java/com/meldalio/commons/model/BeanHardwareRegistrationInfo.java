package com.meldalio.commons.model;

/**
 * <code>BeanHardwareRegistrationInfo</code> contains information about
 * e-reader and corresponding user.
 */
public class BeanHardwareRegistrationInfo {
    /**
     * Both fields start as null and are only filled through the setters. Nothing here checks that
     * either one is set.
     */
    private String deviceKey;
    private String userId;

    /**
     * @return {@link String} representation of a device key
     */
    public String getDeviceKey() {
        return deviceKey;
    }

    /**
     * @return {@link String} representation of the user id
     */
    public String getUserId() {
        return this.userId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
