package com.apptimize;

class SessionHolder {
    public volatile boolean connected = false;
    public NamedRunnable session;

    SessionHolder(NamedRunnable counter) {
        this.session = counter;
    }
}
