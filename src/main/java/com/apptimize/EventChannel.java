package com.apptimize;

interface EventChannel {
    long getVersion();

    void start();

    void stop();

    void publish();
}
