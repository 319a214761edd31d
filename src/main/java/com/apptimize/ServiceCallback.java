package com.apptimize;

interface ServiceCallback {
    void notifyWithArgument();

    void notifyDefault();
}
