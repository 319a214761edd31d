package com.apptimize;

final class ReinitializeHolder extends NamedRunnable {
    final boolean setupAgain;

    ReinitializeHolder(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(new ReinitializeTask(this));
    }
}
