/*
 * Background task that, when settings allow, tries to connect the service manager at most twice,
 * logs a warning and reports failure if neither attempt succeeds, and then signals that the check
 * finished. The warning text is built once, in the static initializer, by XOR-ing each character
 * of a string constant with a key chosen by its position.
 */
package com.apptimize;

class MetadataFetchTask extends NamedRunnable {

    final ServiceManager serviceManager;
    final ApptimizeContext env;

    private static final String logTag;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-ed with a key that repeats every five characters
        if (chars.length != 0) do {
            int key;
            // The key depends only on index % 5; for example index 7 gives 7 % 5 = 2 and so takes
            // the key from case 2.
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // intern returns the pooled canonical instance of the decoded text.
        logTag = new String(chars).intern();
    }

    MetadataFetchTask(ServiceManager serviceManager, ApptimizeContext env) {
        this.serviceManager = serviceManager;
        this.env = env;
    }

    @Override
    public void run() {
        // Returning here also skips onCheckFinished, so a disabled run signals nothing.
        if (!env.getSettings().isEnabled()) {
            return;
        }

        // Try up to two times
        boolean connected = false;
        for (int i = 0; i < 2; i++) {
            // A second tryConnect happens only when the first returned false; the first success
            // ends the loop.
            if (serviceManager.tryConnect()) {
                connected = true;
                break;
            }
        }
        if (!connected) {
            ApptimizeLogger.logWarning(ServiceManager.TAG, logTag);
            serviceManager.onConnectFailed();
        }

        serviceManager.onCheckFinished();
    }
}
