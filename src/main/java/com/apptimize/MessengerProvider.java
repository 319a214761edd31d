package com.apptimize;

import android.os.Messenger;

class MessengerProvider extends LazyValue<Messenger> {
    final ApptimizeService service;

    MessengerProvider(ApptimizeService service) {
        this.service = service;
    }

    private static final String failureMessage = ("").intern();

    @Override
    public Messenger get() {
        Messenger messenger = Apptimize.b().getMessenger();
        if (null == messenger) {
            Logger.logError(ApptimizeService.TAG, failureMessage);
        }
        return messenger;
    }
}
