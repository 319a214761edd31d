package com.apptimize;

class ConfigLoaderListener {
    final RemoteConfigLoader owner;
    final Context2 config;

    ConfigLoaderListener(RemoteConfigLoader owner, Context2 config) {
        this.owner = owner;
        this.config = config;
    }

    void onFailure(Exception e) {
        ApptimizeLogger.logForcedWarningWithThrowable(RemoteConfigLoader.TAG, e.getMessage(), e);
        config.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
    }
}
