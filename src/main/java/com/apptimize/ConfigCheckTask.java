package com.apptimize;

class ConfigCheckTask extends NamedRunnable {
    final EventUploader owner;
    final Context2 env;

    ConfigCheckTask(EventUploader  owner, Context2 env) {
        this.owner = owner;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getSettings().isEnabled()) {
            return;
        }
        if (owner.callback != null) {
            owner.callback.sendPendingEvents();
        }
    }
}
