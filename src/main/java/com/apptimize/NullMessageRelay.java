package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * A relay that does nothing: all messages are just dropped and the messenger is a
 * lazily-created empty one.
 */
public class NullMessageRelay extends MessageChannel {

    private Messenger messenger = null;

    @Override
    public void publishChecksum(String taskName, long checksum) {
    }

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler());
        }
        return messenger;
    }

    @Override
    public void handleForwardedCall(Message message) {
    }

    @Override
    public void broadcastCall(Message message) {
    }

}
