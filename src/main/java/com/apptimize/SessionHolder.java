package com.apptimize;

class SessionHolder {
    public volatile boolean connected = false;
    public Counter session;

    SessionHolder(Counter counter) {
        this.session = counter;
    }
}
