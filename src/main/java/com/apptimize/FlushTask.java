/*
 * Flushes a DebugLogger's main writer and its error writer, each under that writer's own monitor,
 * then clears the logger's flushing field. A failure on one writer is logged and does not stop the
 * other writer from being flushed.
 */
package com.apptimize;

class FlushTask extends NamedRunnable {
    final DebugLogger owner;

    FlushTask(DebugLogger  owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null writer is skipped. Locking on the writer object keeps this flush from overlapping
        // any other code that synchronizes on the same object.
        if (owner.writer != null) {
            synchronized (owner.writer) {
                try {
                    owner.writer.flush();
                } catch (Exception e) {
                    // The exception is caught so that the error writer is still flushed and
                    // flushing is still cleared. messages[0] is used for the main writer and
                    // messages[1] for the error writer.
                    ApptimizeLogger.logForcedErrorWithThrowable(DebugLogger.TAG, messages[0], e);
                }
            }
        }
        if (owner.errorWriter != null) {
            synchronized (owner.errorWriter) {
                try {
                    owner.errorWriter.flush();
                } catch (Exception e) {
                    ApptimizeLogger.logForcedErrorWithThrowable(DebugLogger.TAG, messages[1], e);
                }
            }
        }
        // The field is reset after both attempts whatever their outcome, so it does not stay true
        // after a failed flush.
        owner.flushing = false;
    }

    private static final String[] messages;

    static {
        // Decode the obfuscated string constants
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        // Each entry of encoded is processed with the same XOR pattern, and the five-key cycle
        // restarts at index 0 for every string. Keys 3 and 4 share the value 80.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }
}
