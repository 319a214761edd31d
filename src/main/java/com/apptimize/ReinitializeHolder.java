package com.apptimize;

final class ReinitializeHolder extends NamedRunnable {
    final boolean val$setupAgain;

    ReinitializeHolder(boolean setupAgain) {
        this.val$setupAgain = setupAgain;
    }

    @Override
    public void run() {
        TaskDispatcher.dispatch(new ReinitializeTask(this));
    }
}
