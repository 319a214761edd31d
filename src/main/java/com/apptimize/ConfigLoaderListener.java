/*
 * Handles a failed config load by logging a forced warning with the exception and reporting it as
 * a config parsing error.
 */
package com.apptimize;

class ConfigLoaderListener {
    final RemoteConfigLoader owner;
    final ApptimizeContext config;

    ConfigLoaderListener(RemoteConfigLoader owner, ApptimizeContext config) {
        this.owner = owner;
        this.config = config;
    }

    void onFailure(Exception e) {
        ApptimizeLogger.logForcedWarningWithThrowable(RemoteConfigLoader.TAG, e.getMessage(), e);
        config.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
    }
}
