package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relays messages between the processes of the app. Bundles passed to {@link #broadcastCall(Message)}
 * are forwarded to every registered client and cached, so that clients registering later
 * receive them as well.
 */
class ProcessMessageRelay extends MessageChannel {
    
    static final String TAG = ProcessMessageRelay.class.getSimpleName();
    private static final String[] STRINGS = new String[14];

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    private final ProcessSettings registry;
    private final ErrorReporter errorReporter;
    private final Context context;
    private final int myPid;
    private MessagingThread messagingThread;

    /** Tracks the pids that reported each key */
    private Map<String, Set<Integer>> pidsByKey;
    /** Tracks the living IDs being handled by this object. */
    private Set<Integer> livePids = new HashSet<>();
    /** Tracks the outbound communication to external processes */
    private Map<Integer, Messenger> clientMessengers = new HashMap<>();
    /** Tracks which client currently holds ownership, 0 if none */
    private int activeOwner = 0;
    /** Bundles cached for replay to clients that register later */
    private Map<String, Bundle> pendingStates = new HashMap<>();
    /** Tracks whether the stop message has been broadcast */
    private boolean stopped = false;
    /** Lazy-initialized */
    private Messenger messenger = null;
    
    public ProcessMessageRelay(ProcessSettings registry, Context context, ErrorReporter errorReporter) {
        this.registry = registry;
        this.context = context;
        this.errorReporter = errorReporter;
        this.myPid = android.os.Process.myPid();
        this.pidsByKey = new HashMap<>();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            messagingThread = MessagingThread.getInstance();
            MessageHandler handler = new MessageHandler(this, messagingThread.getLooper());
            messenger = new Messenger(handler);
        }
        return messenger;
    }

    private Set<Integer> getPidsForKey(String key) {
        if (!pidsByKey.containsKey(key)) {
            pidsByKey.put(key, new HashSet<Integer>());
        }
        return pidsByKey.get(key);
    }

    // tries up to three times, retrying only while the transaction is too large
    private void sendSafely(Messenger messenger, Message message) {
        int retries = 0;
        boolean repeat = true;
        while (repeat && retries < 3) {
            repeat = false;
            try {
                messenger.send(message);
            } catch (RemoteException ex) {
                if (TransactionTooLargeException.class.isAssignableFrom(ex.getClass())) {
                    try {
                        repeat = true;
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }
                } else {
                    ApptimizeLogger.logErrorWithThrowable(TAG, STRINGS[10], ex);
                }
            }
            retries++;
        }
    }

    public void registerClient(Message message) {
        int pid = message.getData().getInt(STRINGS[11]);
        livePids.add(pid);
        clientMessengers.put(pid, message.replyTo);

        // acknowledge the registration
        Message confirmMessage = Message.obtain();
        confirmMessage.what = 4;
        sendSafely(message.replyTo, confirmMessage);

        // tell the new client that we have already stopped
        if (stopped) {
            Message stopMessage = Message.obtain();
            stopMessage.what = 5;
            sendSafely(message.replyTo, stopMessage);
        }
        // replay the cached bundles to the new client
        for (Map.Entry<String, Bundle> entry : pendingStates.entrySet()) {
            Message pendingMessage = Message.obtain();
            pendingMessage.what = 2;
            pendingMessage.setData(entry.getValue());
            sendSafely(message.replyTo, pendingMessage);
        }
    }

    @Override
    public void handleForwardedCall(Message message) {
        Bundle data = message.getData();
        String taskName = data.getString(STRINGS[1]);
        String event = data.getString(STRINGS[4]);
        long msgChecksum = data.getLong(STRINGS[5]);
        Object[] inputs = (Object[]) data.getSerializable(STRINGS[0]);

        RequestSender taskEntry = registry.getTaskEntry(taskName);

        int originatingPid = data.getInt(STRINGS[3]);
        getPidsForKey(taskName).add(originatingPid);

        if (originatingPid != myPid) {
            long myChecksum = taskEntry.applyCall(event, inputs);
            // report a mismatch when there is ONE subscriber and the checksums are different
            if (getPidsForKey(taskName).size() == 1 && msgChecksum != myChecksum) {
                getPidsForKey(taskName).add(myPid);
                ApptimizeLogger.logWarning(TAG, String.format(STRINGS[2],
                        event, taskName, Arrays.toString(inputs), msgChecksum, myChecksum));
                errorReporter.report(ErrorType.TIMESTAMP_MISMATCH,
                        new TimestampMismatchReport(this, taskName, event, inputs, msgChecksum, myChecksum));
            }
        }
        taskEntry.finish();
    }

    @Override
    public void broadcastCall(Message message) {
        Message boundMessage = Message.obtain(message);
        boundMessage.what = 2;
        pruneDeadProcesses();
        // broadcast the message out to all "possible" consumers
        for (Map.Entry<Integer, Messenger> entry : clientMessengers.entrySet()) {
            sendSafely(entry.getValue(), boundMessage);
        }
        // cache the bundle so that processes registering later receive it
        Bundle data = message.getData();
        String event = data.getString(STRINGS[13]);
        String taskName = data.getString(STRINGS[12]);
        pendingStates.put(taskName + "" + event, data);
    }

    final void requestOwnership(Message message) {
        // extract the requesting information
        Message response = Message.obtain();
        response.what = 3;
        response.arg1 = 0;
        if (activeOwner == message.arg1 || activeOwner == 0) {
            activeOwner = message.arg1;
            response.arg1 = 1;
        }
        sendSafely(message.replyTo, response);
    }

    final void releaseOwnership(Message message) {
        if (activeOwner == message.arg1) {
            activeOwner = 0;
        }
    }

    final void broadcastStop() {
        if (!stopped) {
            stopped = true;
            Message stopMessage = Message.obtain();
            stopMessage.what = 5;
            for (Map.Entry<Integer, Messenger> entry : clientMessengers.entrySet()) {
                sendSafely(entry.getValue(), stopMessage);
            }
        }
    }

    private void pruneDeadProcesses() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(STRINGS[6]);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        if (runningApps == null) {
            ApptimizeLogger.logWarning(TAG, STRINGS[7]);
            return;
        }
        Set<Integer> activePids = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
            activePids.add(info.pid);
        }
        // now filter the currently assigned PIDS by the active pids
        Iterator<Integer> iterator = livePids.iterator();
        Integer pid;
        while (iterator.hasNext()) {
            pid = iterator.next();
            if (!activePids.contains(pid)) {
                iterator.remove();
                // make sure you remove the messengers as well
                clientMessengers.remove(pid);
            }
        }
    }
    
    private boolean isSoleSubscriber(int pid, String key) {
        return ((getPidsForKey(key).size() == 1) && getPidsForKey(key).contains(pid));
    }
    
    @Override
    public void publishChecksum(String event, long timestamp) {

        pruneDeadProcesses();
        Bundle data = new Bundle();
        data.putString(STRINGS[9], event);
        data.putLong(STRINGS[8], timestamp);

        Message message = Message.obtain();
        message.what = 1;
        message.setData(data);

        for (Map.Entry<Integer, Messenger> entry : clientMessengers.entrySet()) {
            if (entry.getKey().equals(myPid) || isSoleSubscriber(entry.getKey(), event)) {
                // skip when our own pid or if this is the sole subscriber
                continue;
            }
            sendSafely(entry.getValue(), message);
        }
        // clear the pids for the track type upon completion
        getPidsForKey(event).clear();
    }
    
}
