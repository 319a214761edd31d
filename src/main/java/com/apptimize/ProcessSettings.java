/*
 * Per-process settings: fixed flags for main-process status and metadata waiting, an enabled flag
 * that can only be switched off, and a synchronized registry of RequestSenders by name. A message
 * channel and connector are attached later through attach, and must be set before
 * handleForwardedCall or broadcastCall, which delegate to the channel.
 */
package com.apptimize;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

class ProcessSettings {
    static int flag;

    private final boolean mainProcess;
    private final boolean metadataWaitEnabled;
    /**
     * Volatile, so a disable on one thread is seen by readers on others without locking.
     */
    private volatile boolean enabled;
    private final Map<String, RequestSender> entries = new HashMap<>();
    private MessageChannel relay;
    private Connector connector;

    ProcessSettings(boolean mainProcess, boolean enabled, boolean metadataWaitEnabled) {
        this.mainProcess = mainProcess;
        this.enabled = enabled;
        this.metadataWaitEnabled = metadataWaitEnabled;
    }

    void attach(MessageChannel relay, Connector connector) {
        this.relay = relay;
        this.connector = connector;
    }

    boolean isEnabled() {
        return enabled;
    }

    void disable() {
        enabled = false;
    }

    boolean isMetadataWaitEnabled() {
        return metadataWaitEnabled;
    }

    boolean isMainProcess() {
        return mainProcess;
    }

    MessageChannel getRelay() {
        return relay;
    }

    Connector getConnector() {
        return connector;
    }

    synchronized void register(String name, RequestSender entry) {
        // A second registration under the same name replaces the first.
        entries.put(name, entry);
    }

    synchronized RequestSender getTaskEntry(String name) {
        return entries.get(name);
    }

    void handleForwardedCall(Message msg) {
        relay.handleForwardedCall(msg);
    }

    void broadcastCall(Message msg) {
        relay.broadcastCall(msg);
    }
}
