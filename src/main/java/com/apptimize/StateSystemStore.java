package com.apptimize;

class StateSystemStore implements Provider {
    @Override
    public void handle(Rule rule, NamedRunnable next) {
        next.run();
    }

    @Override
    public void passThrough(Rule rule, NamedRunnable next) {
        next.run();
    }
}
