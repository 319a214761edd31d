/*
 * Reads the system clipboard's primary clip on the thread that runs this task and hands it back
 * through the owning ClipboardReader's clipRef. run prepares a Looper first and then looks up the
 * clipboard service by the name in table slot 2. A missing service or a SecurityException is only
 * logged and leaves clipRef unchanged, so the reader keeps whatever value it held before. The
 * service name and the log messages come from the clipboardStrings table, which the static
 * initializer builds.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;

class ClipboardCopyTask extends NamedRunnable {
    ClipboardCopyTask(ClipboardReader outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Looper.prepare throws if the thread already has a Looper, so this task has to run on a
        // thread without one, and it cannot run twice on the same thread.
        Looper.prepare();

        try {
            // The cast assumes the service found under table slot 2 is a ClipboardManager.
            ClipboardManager clipboard = (ClipboardManager) outer.context.getSystemService(clipboardStrings[2]);
            if (clipboard == null) {
                ApptimizeLogger.logError(AppEnvironment.logTag, clipboardStrings[1]);
            } else {
                ClipData clip = clipboard.getPrimaryClip();
                // The clip is stored even when getPrimaryClip returns null, so an empty clipboard
                // overwrites an earlier value with null.
                outer.clipRef.set(clip);
            }
        } catch (SecurityException e) {
            ApptimizeLogger.logError(AppEnvironment.logTag, clipboardStrings[0]);
        }
    }

    final ClipboardReader outer;

    private static final String[] clipboardStrings;

    // Decodes the obfuscated lookup strings.
    static {
        // The table is filled in slot order 0, 1, 2. Each pass turns the current text into chars,
        // XORs each char with a key that cycles with position modulo 5, interns the result and
        // stores it. The step value then picks the next slot. Step 1 stores the last slot and
        // publishes the array.
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        decode:
        while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int remaining = length;
            char[] buffer = chars;
            int phase;
            // Only one-char text starts in the transform phase; any other length first checks
            // whether the text is already complete.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 29;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 103;
                                break;
                            case 3:
                                key = 94;
                                break;
                            default:
                                key = 107;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        position++;
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        offset = remaining;
                    }
                    phase = 1;
                    continue;
                }
                // When position reaches the text length, the buffer is finished and becomes the
                // value for the current slot.
                if (remaining <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            clipboardStrings = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
