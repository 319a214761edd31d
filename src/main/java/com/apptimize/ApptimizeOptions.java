/*
 * Mutable settings object that the caller fills in before start-up; each field is a plain getter
 * and setter pair with no validation.
 */
package com.apptimize;

public class ApptimizeOptions {
    /**
     * Boxed, so null means no timeout was set; the setter takes a primitive, so once set the
     * timeout cannot be cleared back to null.
     */
    private Long updateMetaDataTimeout;
    private String deviceName;
    /**
     * The URLs default to empty strings rather than null, and the log level defaults to VERBOSE.
     */
    private String metadataUrl = "";
    private String editorUrl = "";
    private LogLevel logLevel = LogLevel.VERBOSE;
    private boolean explicitEnablingRequired;

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        /**
         * The tag is the constant's name, so WARNING gives "WARNING".
         */
        public String getTag() {
            return name();
        }
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public void setUpdateMetaDataTimeout(long timeout) {
        this.updateMetaDataTimeout = timeout;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public void setMetadataUrl(String metadataUrl) {
        this.metadataUrl = metadataUrl;
    }

    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isExplicitEnablingRequired() {
        return explicitEnablingRequired;
    }

    public void setExplicitEnablingRequired(boolean explicitEnablingRequired) {
        this.explicitEnablingRequired = explicitEnablingRequired;
    }
}
