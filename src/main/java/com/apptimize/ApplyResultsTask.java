/*
 * Logs a fixed debug message, then passes a rule with its refresh results, snapshot, forced
 * variants and filter state to StateSyncManager.applyIfNewer, and runs the completion callback.
 * The static initializer builds the message text once, when the class loads.
 */
package com.apptimize;

import java.util.Set;

class ApplyResultsTask
extends NamedRunnable {
    /**
     * Holds the debug message written at the start of run; it is set once by the static block.
     */
    private static final String key;

    static {
        // Decodes the obfuscated string constant.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A one-character input starts in the transform state. Any other length starts by
        // comparing index with limit, so each pass of the loop alternates between that check and
        // transforming one character.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int mask;
                    // Each character is XORed with one of five masks chosen by its position modulo
                    // 5, so positions 0, 5 and 10 share the first mask.
                    switch (index % 5) {
                        case 0:
                            mask = 27;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 31;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    target[position] = (char) (c ^ mask);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    position = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= index) {
                // The result is interned, which stores a shared canonical instance in the static
                // field.
                key = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    final StateSyncManager outer;
    final ConfigSnapshot metaMetaData;
    final Rule metaData;
    final NamedRunnable completionCallback;
    final Set variantsForced;
    final Evaluation filterState;
    final RefreshResult resultsV3;

    ApplyResultsTask(StateSyncManager outer, Rule metaData, RefreshResult resultsV3,
                     ConfigSnapshot metaMetaData, Set variantsForced,
                     Evaluation filterState, NamedRunnable completionCallback) {
        this.outer = outer;
        this.metaData = metaData;
        this.resultsV3 = resultsV3;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ApptimizeLogger.logDebug(StateSyncManager.LOG_TAG, key);
        // Whether anything changes is left to applyIfNewer, which gets every captured argument
        // unchanged.
        this.outer.applyIfNewer(this.metaData, this.resultsV3, this.metaMetaData, this.variantsForced, this.filterState);
        // There is no null check here, unlike ApplyMetaDataTask, so this task must always be built
        // with a non-null callback.
        this.completionCallback.run();
    }
}
