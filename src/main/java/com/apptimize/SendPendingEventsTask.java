/*
 * When run, asks the uploader's callback to send pending events, but only while the settings
 * report enabled. It does nothing when disabled or when no callback is set.
 */
package com.apptimize;

class SendPendingEventsTask extends NamedRunnable {
    final EventUploader owner;
    final ApptimizeContext env;

    SendPendingEventsTask(EventUploader  owner, ApptimizeContext env) {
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
