/*
 * Holds the latest ConfigSnapshot and syncs it through a RequestQueue and a RequestSender. The
 * constructor creates the queue around this loader, registers two handlers on the default channel,
 * builds the sender and then starts the queue. setResponse stores a snapshot and sends its map
 * form with a checksum, parseResponse rebuilds the snapshot from such a map, and publish sends
 * only the checksum.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;

public class RemoteConfigLoader implements EventChannel {
    private static final String[] STRINGS;
    static final String TAG;
    private boolean enabled;
    private final RequestQueue requestQueue;
    ConfigSnapshot response;
    private ApptimizeContext platform;
    private RequestSender requestSender;

    static {
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        TAG = RemoteConfigLoader.class.getSimpleName();
    }

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        // XORs each character with one of five keys chosen by its index mod 5, so characters 0, 5
        // and 10 share a key, then interns the result. The early return is needed because the
        // do-while runs its body before it checks the length.
        char[] chars = encoded.toCharArray();
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public RemoteConfigLoader(StorageHandler storageHandler, ApptimizeContext config, boolean enabled) {
        this.requestQueue = new RequestQueue(this, storageHandler, config);
        this.platform = config;
        this.enabled = enabled;
        this.requestQueue.addHandler(RequestQueue.DEFAULT_CHANNEL, new ConfigLoaderHandler(this, config));
        this.requestQueue.addHandler(RequestQueue.DEFAULT_CHANNEL, new ConfigLoaderListener(this, config));
        try {
            // Chooses one of two string-table prefixes from the enabled flag and appends the class
            // name to form the name of the sender.
            String name = enabled ? STRINGS[9] + getClass().getName() : STRINGS[7] + getClass().getName();
            this.requestSender = new RequestBuilder(this).addMethod(STRINGS[6], RemoteConfigLoader.class.getDeclaredMethod("", new Class[]{Map.class})).withName(name).build(config.getSettings());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.logForcedErrorWithThrowable(TAG, STRINGS[8], e);
        }
        // Starts the queue only after both handlers are registered and the sender is built.
        start();
    }

    @Override
    public long getChecksum() {
        try {
            // Returns a fixed constant when no snapshot is held yet. Otherwise it converts the
            // snapshot to JSON, then to a map, and checksums that map; on JSONException it logs,
            // reports CONFIG_PARSING and returns 0.
            return this.response == null ? 334071097L : CryptoUtil.checksumMap(JsonUtil.toMap(this.response.toJson()));
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(TAG, STRINGS[1], e);
            this.platform.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
            return 0L;
        }
    }

    @Override
    public void start() {
        this.requestQueue.start();
    }

    @Override
    public void stop() {
        this.requestQueue.stop();
    }

    @Override
    public void publish() {
        this.requestSender.publish(getChecksum());
    }

    void scheduleRefresh() {
        // Schedules only when the platform settings report enabled, which is separate from the
        // enabled flag passed to the constructor.
        if (this.platform.getSettings().isEnabled()) {
            this.requestQueue.schedule(50L);
        }
    }

    void fetch() {
        this.requestQueue.request(STRINGS[0]);
    }

    protected synchronized ConfigSnapshot getResponse() {
        return this.response;
    }

    // Invoked reflectively through the subscription callback registered in the constructor.
    private synchronized void parseResponse(Map<Object, Object> map) {
        // The field is assigned only when parsing succeeds, so a JSON or config error keeps the
        // previous snapshot.
        try {
            this.response = ConfigSnapshot.fromJson(JsonUtil.toJsonObject(map), this.platform);
        } catch (JSONException e) {
            ApptimizeLogger.logForcedWarningWithThrowable(TAG, STRINGS[4], e);
            this.platform.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
        } catch (ConfigException e2) {
            ApptimizeLogger.logForcedWarningWithThrowable(TAG, STRINGS[5], e2);
            this.platform.getErrorReporter().report(ErrorType.CONFIG_PARSING, e2);
        }
    }

    protected synchronized void setResponse(ConfigSnapshot snapshot) {
        // The snapshot is stored first so that getChecksum covers the new one. If the JSON
        // conversion fails, the snapshot stays stored but nothing is sent.
        this.response = snapshot;
        try {
            Map map = JsonUtil.toMap(this.response.toJson());
            this.requestSender.send(STRINGS[3], getChecksum(), new Object[]{map});
        } catch (JSONException e) {
            ApptimizeLogger.logForcedWarningWithThrowable(TAG, STRINGS[2], e);
            this.platform.getErrorReporter().report(ErrorType.CONFIG_PARSING, e);
        }
    }
}
