/*
 * Routes JSON commands that arrive over a connection to an experiment store, a data source and an
 * optional message handler, and builds the outgoing JSON messages that a StateMachine sender
 * delivers. The constructor wires this router into the sender through a SenderListener and into
 * the store through a StoreListener, so callbacks from both reach this instance. Three flags (shut
 * down, disabled, idle) decide whether the sender may be started or stopped: turning any of them
 * on flushes the sender, and clearing disabled or idle tries to start it. Log and session-time
 * messages wait in a bounded queue until one incoming command sets the suspended flag, and after
 * that they go out at once. Every message key and command name comes from a STRINGS table that the
 * static initializer fills.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle flags are read and written only inside synchronized methods, so start, stop and
 * flush decisions see a consistent state. The handler and config are plain fields set outside any
 * lock and read by handleMessage and the handler callbacks.
 */
public class CommandRouter {
    /**
     * Carries every outgoing message. It is created in the constructor with this router as its
     * listener, so it exists before any send method can run.
     */
    final StateMachine sender;

    final String appKey;
    final String sessionKey;
    final String instanceId;

    /**
     * The experiment store is reset by two commands, receives parsed test stores, and supplies the
     * evaluation inputs and the attribute keys that sendKeys reports.
     */
    private final ExperimentManager store;
    private final ServiceManager dataSource;

    /**
     * Holds the messages built by sendLog and sendSessionTime while the suspended flag is false.
     * Its capacity is 10, and BoundedQueue decides what happens when it is full.
     */
    private final BoundedQueue<JSONObject> pendingQueue = new BoundedQueue<>(10);

    /**
     * Set by the command that also drains pendingQueue. Once it is true, sendOrQueue sends
     * messages instead of queueing them. Only setSuspended changes it.
     */
    private boolean suspended = false;
    /**
     * Starts as true, so the sender is not started until setIdle(false) is called, and then only
     * if the router is neither disabled nor shut down.
     */
    private boolean idle = true;
    private boolean disabled;
    /**
     * A one-way latch: shutDown() sets it and nothing in this class clears it. After that,
     * tryStart and stop both return early.
     */
    private boolean shutDown = false;

    /**
     * May be null. Every handleMessage branch that uses it checks for null first, and most of them
     * log a local warning and drop the message in that case.
     */
    ApptimizeMessageHandler handler;
    ApptimizeContext config;

    /**
     * When it is true, each construction adds one to the shared NamedRunnable.finishedCount
     * counter.
     */
    public static boolean verbose;

    /**
     * Both listeners receive this instance before the constructor returns, and the StoreListener
     * is registered last. The sender is not started here because idle begins as true.
     */
    public CommandRouter(String appKey, String sessionKey, String instanceId, String defaultUrl,
                         HttpRequester requester, ExperimentManager store, ServiceManager dataSource,
                         ApptimizeContext config,
                         boolean disabled) {
        this.appKey = appKey;
        this.sessionKey = sessionKey;
        this.instanceId = instanceId;
        sender = new StateMachine(defaultUrl, requester, new SenderListener(this, null), config);
        this.store = store;
        this.dataSource = dataSource;
        this.config = config;
        this.disabled = disabled;

        store.addListener(new StoreListener(this, null));
        if (verbose) {
            ++NamedRunnable.finishedCount;
        }
    }

    /**
     * Does nothing when the router is shut down, disabled or idle, since the sender can only have
     * been started when none of these holds. Otherwise it stops the sender without changing any
     * flag, so a later tryStart can start it again.
     */
    public synchronized void stop() {
        if (shutDown || disabled || idle) {
            return;
        }

        sender.stop();
    }

    /**
     * Shares the router lock with isSuspended, so a change made while handling a command is seen
     * by sendOrQueue on other threads.
     */
    synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    private synchronized boolean isSuspended() {
        return suspended;
    }

    /**
     * Attaches a new SourceListener for this router to the given source, so events from that
     * source can reach the router.
     */
    public void bindListener(EventSource source) {
        source.addListener(new SourceListener(this, null));
    }

    public void setHandler(ApptimizeMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * Going idle flushes the sender, and leaving idle starts it only if the router is not disabled
     * or shut down. Unlike setDisabled, there is no equality check, so calling setIdle(true) twice
     * flushes twice.
     */
    synchronized void setIdle(boolean newIdle) {
        this.idle = newIdle;
        if (newIdle) {
            flush();
        } else {
            tryStart();
        }
    }

    /**
     * Repeated values are ignored. For example, with disabled false, setDisabled(true) flushes, a
     * second setDisabled(true) returns at once, and setDisabled(false) then calls tryStart, which
     * still returns early while the router is idle.
     */
    public synchronized void setDisabled(boolean newDisabled) {
        if (disabled == newDisabled) {
            return;
        }

        disabled = newDisabled;
        if (!newDisabled) {
            tryStart();
        } else {
            flush();
        }
    }

    /**
     * The flag is latched before the flush, so any tryStart after this point returns early.
     * handleMessage also calls this for result code 8.
     */
    public synchronized void shutDown() {
        shutDown = true;
        flush();
    }

    /**
     * Not synchronized itself, but every caller in this class (setIdle, setDisabled and shutDown)
     * already holds the router lock.
     */
    private void flush() {
        sender.flush();
    }

    /**
     * Uses the same guard as stop(): the sender starts only when the router is not shut down, not
     * disabled and not idle.
     */
    private synchronized void tryStart() {
        if (shutDown || disabled || idle) {
            return;
        }
        sender.start();
    }

    /**
     * Reads the command name and runs the single matching branch. Unknown commands and unknown
     * result codes log a warning and stop the sender. One command makes this method throw
     * UnsupportedOperationException to its caller. Test stores are parsed with the config
     * parameter, not with the field of the same name.
     */
    public void handleMessage(JSONObject message, ApptimizeContext config) {
        String command = message.optString(STRINGS[45]);
        if (command == null) {
            ApptimizeLogger.logError(TAG, STRINGS[27]);
            // Calls sender.stop() directly, so it bypasses the idle, disabled and shutDown checks
            // that stop() applies. The same holds for the later direct stop calls.
            sender.stop();
            return;
        }

        if (command.equals(STRINGS[32])) {
            // The store is reset before the handler check, so the reset happens even when no
            // handler is set.
            store.reset();
            if (handler == null) {
                return;
            }
            handler.onDisconnect();

        } else if (command.equals(STRINGS[39])) {
            // A missing or non-string text field is logged as an error here and is not rethrown.
            logString(message);

        } else if (command.equals(STRINGS[48])) {
            // Always throws, and nothing in this method catches the exception.
            unsupported(message);

        } else if (command.equals(STRINGS[34])) {
            resetStore();

        } else if (command.equals(STRINGS[20])) {
            // Accepted without any action

        } else if (command.equals(STRINGS[19])) {
            dataSource.reset();

        } else if (command.equals(STRINGS[26])) {
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[18]);
                return;
            }
            handler.onEvents(message);

        } else if (command.equals(STRINGS[44])) {
            // call onTrackingData event, but don't disconnect
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[47]);
                return;
            }
            handler.onTrackingData(message);

        } else if (command.equals(STRINGS[29])) {
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[49]);
                return;
            }
            handler.onExperiments(message);

        } else if (command.equals(STRINGS[40])) {
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[23]);
                return;
            }
            handler.onDeviceInfo(message);

        } else if (command.equals(STRINGS[28])) {
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[33]);
                return;
            }
            // This command both delivers user data and ends the exchange, so onDisconnect always
            // follows onUserData in that order.
            handler.onUserData(message);
            handler.onDisconnect();

        } else if (command.equals(STRINGS[30])) {
            // The flag is set before the queue is drained, so messages passed to sendOrQueue from
            // this point on are sent directly instead of being added behind the drain.
            setSuspended(true);
            LogForwarder.refresh();
            flushQueue();

        } else if (command.equals(STRINGS[21])) {
            if (handler == null) {
                ApptimizeLogger.logLocalWarning(TAG, STRINGS[25]);
                return;
            }
            handler.onMessage(message);

        } else if (command.equals(STRINGS[51])) {
            try {
                // getJSONObject throws JSONException when the key is missing or its value is not
                // an object. That exception and a ConfigException from parsing are both logged,
                // the message is dropped, and the store is left unchanged by this branch.
                JSONObject payload = message.getJSONObject(STRINGS[31]);
                ExperimentContainer testStore = ExperimentContainer.fromJson(payload, config);
                store.setTestStore(testStore);
                // Builds an evaluation from the store's device info, attributes, defaults, state
                // snapshot, property sets and custom events, with the default event binding and -1
                // as the last argument. sendEvents then reports each parsed test that has a
                // version.
                Evaluation evaluation = new Evaluation(
                    store.getDeviceInfo(),
                    store.getAllAttributes(),
                    store.getDefaults(),
                    store.getStateSnapshot(),
                    store.getPropertySets(),
                    store.getCustomEvents(),
                    EventBinding.DEFAULT,
                    -1);
                sendEvents(testStore.getTests(), evaluation);
            } catch (ConfigException e) {
                ApptimizeLogger.logLocalWarningWithThrowable(TAG, STRINGS[36], e);
            } catch (JSONException e) {
                ApptimizeLogger.logLocalWarningWithThrowable(TAG, STRINGS[50], e);
            }
        } else if (command.equals(STRINGS[43])) {
            // The reply is sent through sender.send directly, without the outer wrapper that
            // sendMessage adds.
            sendKeys();

        } else if (command.equals(STRINGS[24])) {
            // optInt yields 0 when the code is absent or cannot be read as a number, and that
            // value falls through to the default branch.
            switch(message.optInt(STRINGS[42])) {
                case 8:
                    // Code 8 is terminal: shutDown latches the router and flushes the sender
                    // before the forced error is logged.
                    shutDown();
                    String detail = "";
                    // The sender's detail text is appended, behind a fixed prefix, only when it
                    // differs from the STRINGS[38] value, so the log line carries the detail just
                    // in that case.
                    if (!STRINGS[38].equals(sender.getDetail())) {
                        detail = STRINGS[41] + sender.getDetail();
                    }
                    ApptimizeLogger.logForcedLocalError(TAG, STRINGS[22] + detail + STRINGS[37]);
                    break;
                default:
                    // Any other code is logged together with the whole message before the sender
                    // is stopped directly.
                    ApptimizeLogger.logForcedLocalWarning(TAG, STRINGS[35] + message);
                    sender.stop();
                    break;
            }
        } else {
            // A command that matches no branch is logged together with the whole message before
            // the sender is stopped directly.
            ApptimizeLogger.logForcedLocalWarning(TAG, STRINGS[46] + message);
            sender.stop();
        }
    }

    /**
     * Reports the sender's running state, not this router's flags, so it can be true while idle or
     * disabled is set if the sender has not stopped.
     */
    public boolean isReady() {
        return sender.isRunning();
    }

    /**
     * Puts the message under a fixed key next to a fixed type entry and hands the outer object to
     * the sender. If building it throws JSONException, the error is logged and nothing is sent.
     * sendEvent and sendEvents go through this wrapper, while sendKeys and sendVariables send
     * their objects unwrapped.
     */
    public void sendMessage(JSONObject message) {
        JSONObject outer = new JSONObject();
        try {
            outer.put(STRINGS[7], STRINGS[8]);
            outer.put(STRINGS[9], message);
            sender.send(outer);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(TAG, STRINGS[6], e);
        }
    }

    /**
     * For example, two sendLog calls made before the suspended flag is set leave two entries in
     * the queue, and the command that sets the flag then sends both through flushQueue.
     */
    public void sendOrQueue(JSONObject message) {
        if (isSuspended()) {
            sendMessage(message);
        } else {
            pendingQueue.add(message);
        }
    }

    /**
     * Sends each message in the queue's snapshot through sendMessage, in the order the snapshot
     * yields, so every queued message goes out wrapped.
     */
    private void flushQueue() {
        for (JSONObject message : pendingQueue.snapshot()) {
            sendMessage(message);
        }
    }

    /**
     * Writes the message's text field to the local log as a forced info line behind a fixed
     * prefix.
     */
    public void logString(JSONObject message) {
        try {
            String log = message.getString(STRINGS[10]);
            ApptimizeLogger.logForcedLocalInfo(TAG, STRINGS[11] + log);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(TAG, STRINGS[12], e);
        }
    }

    /**
     * Ignores its argument and always throws, so the matching command ends in an exception for
     * whoever called handleMessage.
     */
    private void unsupported(JSONObject message) {
        throw new UnsupportedOperationException(STRINGS[17]);
    }

    private void resetStore() {
        store.reset();
    }

    /**
     * Builds a flat object with a fixed type entry, the event type, the payload's key and the
     * attributes wrapped in a JSONObject, then sends it through sendMessage. On JSONException it
     * logs only a fixed error, without the exception.
     */
    public void sendEvent(String type, EventPayload payload, Map<String, Object> attributes) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[4], STRINGS[0]);
            message.put(STRINGS[5], type);
            message.put(STRINGS[1], payload.getKey());
            message.put(STRINGS[3], new JSONObject(attributes));
            sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[2]);
        }
    }

    /**
     * Goes through sendOrQueue, so log lines sent before the suspended flag is set wait in the
     * bounded queue.
     */
    public void sendLog(String message) {
        try {
            JSONObject outer = new JSONObject();
            outer.put(STRINGS[16], STRINGS[14]);
            outer.put(STRINGS[13], message);
            sendOrQueue(outer);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[15]);
        }
    }

    /**
     * Uses the same queueing path as sendLog. The debug line is written after the message has been
     * queued or sent, and it is skipped if building the object throws.
     */
    public void sendSessionTime(long sessionTime) {
        try {
            JSONObject outer = new JSONObject();
            outer.put(STRINGS[66], STRINGS[64]);
            outer.put(STRINGS[65], sessionTime);
            sendOrQueue(outer);
            DebugLogger.log(STRINGS[67]);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[68]);
        }
    }

    /**
     * Each experiment that has a version becomes one VariantJson built from this router, that
     * version, the experiment and the shared evaluation. The resulting array is sent wrapped
     * through sendMessage.
     */
    public void sendEvents(List<? extends JsonProvider> experiments, Evaluation evaluation) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[58], STRINGS[56]);
            JSONArray variants = new JSONArray();
            for (JsonProvider experiment : experiments) {
                Long experimentId = experiment.getVersion();
                // Experiments whose version is null are left out. For example, versions 5, null
                // and 7 give an array of two entries, for 5 and 7. An empty list still sends a
                // message with an empty array.
                if (experimentId == null) {
                    continue;
                }
                variants.put(new VariantJson(this, experimentId, experiment, evaluation));
            }
            message.put(STRINGS[57], variants);
            sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[59]);
        }
    }

    public void sendKeys() {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[63], STRINGS[61]);
            JSONArray keyArray = new JSONArray();
            // Only the keys of the matched attribute map are sent. An empty map yields an empty
            // array, and the message still goes out.
            Map<String, ?> keys = store.getAttributesFor(PropertyBag.createMatcher());
            for (String key : keys.keySet()) {
                keyArray.put(key);
            }
            message.put(STRINGS[62], keyArray);
            sender.send(message);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[60]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[53], STRINGS[55]);
            JSONArray variables = new JSONArray();
            // The values of getAll() are read as lists of variables. Every variable in every list
            // becomes one VariableJson that carries its name and default value, and the variables
            // of one list keep that list's order.
            Iterator iterator = ApptimizeVar.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar variable : (List<ApptimizeVar>) iterator.next()) {
                    String name = ApptimizeVar.getName(variable);
                    Object valueObject = ApptimizeVar.getDefaultValue(variable);
                    variables.put(new VariableJson(this, variable, name, valueObject));
                }
            }
            message.put(STRINGS[54], variables);
            sender.send(message);
        } catch (JSONException e) {
            ApptimizeLogger.logError(TAG, STRINGS[52]);
        }
    }

    /**
     * Assigned at the end of the static block from the class's simple name, and used as the tag by
     * every log call in this class.
     */
    static final String TAG;
    /**
     * Filled once by the static block with 69 entries, which are read by the constant indexes used
     * throughout this class.
     */
    private static final String[] STRINGS;
    static {

        String[] decrypted = new String[69];
        String decryptedText = "";


        String key;

        // Each pass of the labeled loop turns one source text into a string and stores it.
        // xorIndex holds the slot just before the one being filled, and it starts at -1.
        decryptLoop:
        for (int xorIndex = -1;;) {

            char[] xorArray = decryptedText.toCharArray();

            int xorArrayLength = xorArray.length;

            int index = 0;

            // Texts of at most one character go through the XOR step before the length check
            boolean runXorInstructions = xorArrayLength == 1;

            // The loop alternates two steps. When the flag is false and characters remain, it sets
            // the flag. On the next turn it XORs the character at index and advances. Each
            // character is therefore changed exactly once, and the loop ends when index reaches
            // the length.
            while (true) {
                if (runXorInstructions) {
                    char c = xorArray[index];
                    char xorChar;
                    // The XOR value repeats every five character positions. For example, position
                    // 7 gives 7 % 5 = 2 and uses 8, and position 13 gives 3 and uses 115.
                    switch (index % 5) {
                        case 0:  xorChar = 53; break;
                        case 1:  xorChar = 21; break;
                        case 2:  xorChar = 8; break;
                        case 3:  xorChar = 115; break;
                        default: xorChar = 102; break;
                    }
                    xorArray[index] = (char) (c ^ xorChar);
                    index++;
                    runXorInstructions = false;
                } else if (xorArrayLength <= index) {
                    break;
                } else {
                    runXorInstructions = true;
                }
            }

            key = new String(xorArray);
            // Interning makes each table entry the canonical String instance for its text.
            key = key.intern();

            // Case k stores into slot k + 1 and advances xorIndex to k + 1. The first pass, with
            // -1, hits the default case and fills slot 0. So pass 1 fills slot 0, pass 2 fills
            // slot 1, and pass 69 fills slot 68.
            switch (xorIndex) {

                case 0:
                    decrypted[1] = key;
                    xorIndex = 1;
                    // Each case replaces the source text before the next pass, so every slot gets
                    // its own input.
                    decryptedText = "";
                    break;

                case 1:
                    decrypted[2] = key;
                    xorIndex = 2;
                    decryptedText = "";
                    break;

                case 2:
                    decrypted[3] = key;
                    xorIndex = 3;
                    decryptedText = "";
                    break;

                case 3:
                    decrypted[4] = key;
                    xorIndex = 4;
                    decryptedText = "";
                    break;

                case 4:
                    decrypted[5] = key;
                    xorIndex = 5;
                    decryptedText = "";
                    break;

                case 5:
                    decrypted[6] = key;
                    xorIndex = 6;
                    decryptedText = "";
                    break;

                case 6:
                    decrypted[7] = key;
                    xorIndex = 7;
                    decryptedText = "";
                    break;

                case 7:
                    decrypted[8] = key;
                    xorIndex = 8;
                    decryptedText = "";
                    break;

                case 8:
                    decrypted[9] = key;
                    xorIndex = 9;
                    decryptedText = "";
                    break;

                case 9:
                    decrypted[10] = key;
                    xorIndex = 10;
                    decryptedText = "";
                    break;

                case 10:
                    decrypted[11] = key;
                    xorIndex = 11;
                    decryptedText = "";
                    break;

                case 11:
                    decrypted[12] = key;
                    xorIndex = 12;
                    decryptedText = "";
                    break;

                case 12:
                    decrypted[13] = key;
                    xorIndex = 13;
                    decryptedText = "";
                    break;

                case 13:
                    decrypted[14] = key;
                    xorIndex = 14;
                    decryptedText = "";
                    break;

                case 14:
                    decrypted[15] = key;
                    xorIndex = 15;
                    decryptedText = "";
                    break;

                case 15:
                    decrypted[16] = key;
                    xorIndex = 16;
                    decryptedText = "";
                    break;

                case 16:
                    decrypted[17] = key;
                    xorIndex = 17;
                    decryptedText = "";
                    break;

                case 17:
                    decrypted[18] = key;
                    xorIndex = 18;
                    decryptedText = "";
                    break;

                case 18:
                    decrypted[19] = key;
                    xorIndex = 19;
                    decryptedText = "";
                    break;

                case 19:
                    decrypted[20] = key;
                    xorIndex = 20;
                    decryptedText = "";
                    break;

                case 20:
                    decrypted[21] = key;
                    xorIndex = 21;
                    decryptedText = "";
                    break;

                case 21:
                    decrypted[22] = key;
                    xorIndex = 22;
                    decryptedText = "";
                    break;

                case 22:
                    decrypted[23] = key;
                    xorIndex = 23;
                    decryptedText = "";
                    break;

                case 23:
                    decrypted[24] = key;
                    xorIndex = 24;
                    decryptedText = "";
                    break;

                case 24:
                    decrypted[25] = key;
                    xorIndex = 25;
                    decryptedText = "";
                    break;

                case 25:
                    decrypted[26] = key;
                    xorIndex = 26;
                    decryptedText = "";
                    break;

                case 26:
                    decrypted[27] = key;
                    xorIndex = 27;
                    decryptedText = "";
                    break;

                case 27:
                    decrypted[28] = key;
                    xorIndex = 28;
                    decryptedText = "";
                    break;

                case 28:
                    decrypted[29] = key;
                    xorIndex = 29;
                    decryptedText = "";
                    break;

                case 29:
                    decrypted[30] = key;
                    xorIndex = 30;
                    decryptedText = "";
                    break;

                case 30:
                    decrypted[31] = key;
                    xorIndex = 31;
                    decryptedText = "";
                    break;

                case 31:
                    decrypted[32] = key;
                    xorIndex = 32;
                    decryptedText = "";
                    break;

                case 32:
                    decrypted[33] = key;
                    xorIndex = 33;
                    decryptedText = "";
                    break;

                case 33:
                    decrypted[34] = key;
                    xorIndex = 34;
                    decryptedText = "";
                    break;

                case 34:
                    decrypted[35] = key;
                    xorIndex = 35;
                    decryptedText = "";
                    break;

                case 35:
                    decrypted[36] = key;
                    xorIndex = 36;
                    decryptedText = "";
                    break;

                case 36:
                    decrypted[37] = key;
                    xorIndex = 37;
                    decryptedText = "";
                    break;

                case 37:
                    decrypted[38] = key;
                    xorIndex = 38;
                    decryptedText = "";
                    break;

                case 38:
                    decrypted[39] = key;
                    xorIndex = 39;
                    decryptedText = "";
                    break;

                case 39:
                    decrypted[40] = key;
                    xorIndex = 40;
                    decryptedText = "";
                    break;

                case 40:
                    decrypted[41] = key;
                    xorIndex = 41;
                    decryptedText = "";
                    break;

                case 41:
                    decrypted[42] = key;
                    xorIndex = 42;
                    decryptedText = "";
                    break;

                case 42:
                    decrypted[43] = key;
                    xorIndex = 43;
                    decryptedText = "";
                    break;

                case 43:
                    decrypted[44] = key;
                    xorIndex = 44;
                    decryptedText = "";
                    break;

                case 44:
                    decrypted[45] = key;
                    xorIndex = 45;
                    decryptedText = "";
                    break;

                case 45:
                    decrypted[46] = key;
                    xorIndex = 46;
                    decryptedText = "";
                    break;

                case 46:
                    decrypted[47] = key;
                    xorIndex = 47;
                    decryptedText = "";
                    break;

                case 47:
                    decrypted[48] = key;
                    xorIndex = 48;
                    decryptedText = "";
                    break;

                case 48:
                    decrypted[49] = key;
                    xorIndex = 49;
                    decryptedText = "";
                    break;

                case 49:
                    decrypted[50] = key;
                    xorIndex = 50;
                    decryptedText = "";
                    break;

                case 50:
                    decrypted[51] = key;
                    xorIndex = 51;
                    decryptedText = "";
                    break;

                case 51:
                    decrypted[52] = key;
                    xorIndex = 52;
                    decryptedText = "";
                    break;

                case 52:
                    decrypted[53] = key;
                    xorIndex = 53;
                    decryptedText = "";
                    break;

                case 53:
                    decrypted[54] = key;
                    xorIndex = 54;
                    decryptedText = "";
                    break;

                case 54:
                    decrypted[55] = key;
                    xorIndex = 55;
                    decryptedText = "";
                    break;

                case 55:
                    decrypted[56] = key;
                    xorIndex = 56;
                    decryptedText = "";
                    break;

                case 56:
                    decrypted[57] = key;
                    xorIndex = 57;
                    decryptedText = "";
                    break;

                case 57:
                    decrypted[58] = key;
                    xorIndex = 58;
                    decryptedText = "";
                    break;

                case 58:
                    decrypted[59] = key;
                    xorIndex = 59;
                    decryptedText = "";
                    break;

                case 59:
                    decrypted[60] = key;
                    xorIndex = 60;
                    decryptedText = "";
                    break;

                case 60:
                    decrypted[61] = key;
                    xorIndex = 61;
                    decryptedText = "";
                    break;

                case 61:
                    decrypted[62] = key;
                    xorIndex = 62;
                    decryptedText = "";
                    break;

                case 62:
                    decrypted[63] = key;
                    xorIndex = 63;
                    decryptedText = "";
                    break;

                case 63:
                    decrypted[64] = key;
                    xorIndex = 64;
                    decryptedText = "";
                    break;

                case 64:
                    decrypted[65] = key;
                    xorIndex = 65;
                    decryptedText = "";
                    break;

                case 65:
                    decrypted[66] = key;
                    xorIndex = 66;
                    decryptedText = "";
                    break;

                case 66:
                    decrypted[67] = key;
                    xorIndex = 67;
                    decryptedText = "";
                    break;

                case 67:
                    decrypted[68] = key;
                    // Slot 68 ends the labeled loop, so exactly 69 passes run and every slot from
                    // 0 to 68 is written once.
                    break decryptLoop;

                default:
                    // Reached only on the first pass, because every later value of xorIndex
                    // matches a numbered case.
                    decrypted[0] = key;
                    xorIndex = 0;
                    decryptedText = "";
                    break;
            }
        }

        // The table is published only after every slot is filled, since the loop exits through
        // case 67 alone.
        STRINGS = decrypted;
        // Set after STRINGS, and before any instance can exist, so every log call made by an
        // instance has a tag.
        TAG = CommandRouter.class.getSimpleName();
    }
}
