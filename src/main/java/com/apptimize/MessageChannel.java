/*
 * Abstract channel offering a Messenger, per-task checksum publishing, and handling of forwarded
 * and broadcast messages.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessageChannel {
    abstract Messenger getMessenger();

    abstract void publishChecksum(String taskName, long checksum);

    abstract void handleForwardedCall(Message newMessage);

    abstract void broadcastCall(Message message);
}
