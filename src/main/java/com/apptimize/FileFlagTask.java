/*
 * Reads a one-shot flag file. If the named file exists, its text and modification time go into the
 * shared AtomicReference as a FileFlagInfo and the file is deleted. When reset is set, an empty
 * file is created again for a later run. Disk writes are permitted under StrictMode for the
 * duration, and the earlier thread policy is always restored. The two log prefixes come from the
 * static initializer, which fills labels when the class loads.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagTask
extends NamedRunnable {
    /**
     * Two log prefixes: index 1 is logged after a deletion and index 0 after the file is
     * recreated.
     */
    private static final String[] labels;

    static {
        // Decodes the obfuscated string constants.
        String[] result = new String[2];
        String[] target = result;
        int slot = 0;
        String encoded = "";
        // A step of -1 marks the first pass, which the default branch writes to slot 0 before
        // moving to slot 1 with step 0. Case 0 then writes slot 1, publishes the array and leaves
        // the outer loop, so exactly two strings are produced.
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A single-character input goes straight to the transform state; longer inputs
            // alternate between checking for completion and transforming one character per pass.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] letters = buffer;
                    int position = index;
                    while (true) {
                        char c = letters[position];
                        int mask;
                        // Each character is XORed with a mask chosen by its position modulo 5.
                        switch (index % 5) {
                            case 0:
                                mask = 83;
                                break;
                            case 1:
                                mask = 24;
                                break;
                            case 2:
                                mask = 34;
                                break;
                            case 3:
                                mask = 58;
                                break;
                            default:
                                mask = 41;
                                break;
                        }
                        letters[position] = (char) (c ^ mask);
                        index++;
                        if (limit != 0) {
                            break;
                        }
                        letters = buffer;
                        position = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= index) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = decoded;
                            labels = result;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = result;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    final Context context;
    final String filename;
    final AtomicReference fileFlagInfo;
    final boolean reset;

    FileFlagTask(Context context, String filename, AtomicReference fileFlagInfo, boolean reset) {
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites relaxes the policy and returns the previous one. The finally block
        // puts that policy back even if reading, deleting or creating throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        File file = null;
        try {
            file = StorageUtils.getFile(this.context, this.filename);
            if (file.exists()) {
                String result = GeneralUtils.readFileText(file);
                // The file's last-modified time becomes the flag date and its full text the
                // payload; the third constructor argument is always null here.
                this.fileFlagInfo.set(new FileFlagInfo(new Date(file.lastModified()), result, null));
                // Deleting right after reading makes the flag fire once; a later run finds no file
                // unless reset recreated it.
                file.delete();
                ApptimizeLogger.logLocalDebug(StorageUtils.TAG, labels[1] + file.getAbsolutePath());
            }
            // With reset, createNewFile runs whether or not a file was found, so an empty file is
            // left for the next check. Its failures are swallowed, so a flag that was already read
            // still counts.
            if (this.reset) {
                try {
                    file.createNewFile();
                    ApptimizeLogger.logLocalDebug(StorageUtils.TAG, labels[0] + file.getAbsolutePath());
                }
                catch (Exception e) {
                }
            }
            return;
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
