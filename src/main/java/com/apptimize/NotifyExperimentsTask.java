/*
 * Writes a debug line and then calls onExperimentsProcessed on each listener in a list captured
 * when the task was created. Because the task iterates its own list, listeners added or removed
 * after construction do not affect this run. The static initializer builds the debug text once,
 * when the class loads.
 */
package com.apptimize;

import java.util.List;

class NotifyExperimentsTask
extends NamedRunnable {
    /**
     * The debug line written before listeners are called; it is set once by the static block.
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
        // With a single character the loop begins by transforming; otherwise it checks for
        // completion first, then alternates between that check and transforming one character.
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
                    // Each character is XORed with one of five masks selected by position modulo
                    // 5.
                    switch (index % 5) {
                        case 0:
                            mask = 30;
                            break;
                        case 1:
                            mask = 50;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 76;
                            break;
                        default:
                            mask = 12;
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
                key = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    final ExperimentManager outer;
    /**
     * The listener list captured at construction; run casts it to OnExperimentsProcessedListener
     * entries, so any other element type fails with a ClassCastException.
     */
    final List listenersCopy;

    NotifyExperimentsTask(ExperimentManager experimentManager, List list) {
        this.outer = experimentManager;
        this.listenersCopy = list;
    }

    @Override
    public void run() {
        // abortFlag is read once. When it is nonzero, run returns after the first listener; when
        // it is zero, every listener is called in list order.
        int abort = FlowFlags.abortFlag;
        DebugLogger.log(key);
        for (Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener : (List<Apptimize.OnExperimentsProcessedListener>) this.listenersCopy) {
            onExperimentsProcessedListener.onExperimentsProcessed();
            if (abort == 0) continue;
            return;
        }
    }
}
