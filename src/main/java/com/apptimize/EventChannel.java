/*
 * Contract for a channel that starts, stops, publishes and reports a checksum.
 */
package com.apptimize;

interface EventChannel {
    long getChecksum();

    void start();

    void stop();

    void publish();
}
