package com.meldalio.commons.model;

/**
 * <code>BeanUpdateInfo</code> holds information related to current/last update
 * status.
 */
public class BeanUpdateInfo {

    /** {@link BeanUpdateInfo#updateIndicator} constant for optional update.*/
    public static final int OPTIONAL_VERSION_AVAILABLE = 1;
    /** {@link BeanUpdateInfo#updateIndicator} constant for mandatory update.*/
    public static final int MANDATORY_VERSION_AVAILABLE = 2;
    /** {@link BeanUpdateInfo#updateIndicator} constant for indicating that current
     * version is up to date.*/
    public static final int CURRENT_VERSION_UP_TO_DATE = 0;

    /**
     * Defaults to 0, which equals CURRENT_VERSION_UP_TO_DATE, so an indicator that was never set
     * reads as up to date. The setter accepts any int without checking it against the three
     * constants.
     */
    private int updateIndicator;
    /**
     * Starts as an empty string, so getChangeLog returns "" until a setter call. setChangeLog can
     * still store null.
     */
    private String changeLog = "";
    /**
     * The version and the update URL have no default and stay null until they are set.
     */
    private String availableUpdateVersion;
    /**
     * Unlike changeLog, this starts as null, and getDataResetMessage passes that null through as
     * "no message set".
     */
    private String dataResetMessage = null;
    private String updateUrl;

    public String getAvailableUpdateVersion() {
        return availableUpdateVersion;
    }

    /**
     * @return The changelog with information about the changes from the last to
     * the new version of the reader software.
     */
    public String getChangeLog() {
        return changeLog;
    }

    /**
     * Indicates whether a new reader software version is available/mandatory
     * which might be one of the following values: <br>
     * <ul>
     * <li>{@link BeanUpdateInfo#OPTIONAL_VERSION_AVAILABLE}</li>
     * <li>{@link BeanUpdateInfo#MANDATORY_VERSION_AVAILABLE}</li>
     * <li>{@link BeanUpdateInfo#CURRENT_VERSION_UP_TO_DATE}</li>
     * </ul>
     */
    public int getUpdateIndicator() {
        return updateIndicator;
    }

    /**
     * @return URL for update
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * Set {@link BeanUpdateInfo#availableUpdateVersion}
     *
     * @param version
     *            the version to set
     */
    public void setAvailableUpdateVersion(String version) {
        this.availableUpdateVersion = version;
    }

    /**
     * Set {@link BeanUpdateInfo#changeLog}
     *
     * @param changeLog
     *            the changeLog to set
     */
    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    /**
     * Set {@link BeanUpdateInfo#updateIndicator}
     *
     * @param updateIndicator
     *            the updateIndicator to set
     */
    public void setUpdateIndicator(int updateIndicator) {
        this.updateIndicator = updateIndicator;
    }

    /**
     * Set {@link BeanUpdateInfo#updateUrl}
     *
     * @param updateUrl
     *            the updateUrl to set
     */
    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * Set {@link BeanUpdateInfo#dataResetMessage}
     *
     * @param dataResetMessage
     *            the dataResetMessage to set
     */
    public void setDataResetMessage(String dataResetMessage) {
        this.dataResetMessage = dataResetMessage;
    }

    /**
     * @return the data reset message, or <code>null</code> if none was set.
     */

    public String getDataResetMessage() {
        return dataResetMessage;
    }
}
