/*
 * Supplies the Messenger from the Apptimize relay. When the relay has none, it logs an error under
 * the service's tag and still returns null to the caller.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerProvider extends ValueProvider<Messenger> {
    final ApptimizeService service;

    MessengerProvider(ApptimizeService service) {
        this.service = service;
    }

    private static final String failureMessage = ("").intern();

    @Override
    public Messenger provide() {
        Messenger messenger = Apptimize.getRelay().getMessenger();
        if (null == messenger) {
            ApptimizeLogger.logError(ApptimizeService.TAG, failureMessage);
        }
        return messenger;
    }
}
