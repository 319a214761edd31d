/*
 * Forwards a runnable to Invoker.executeNamed under the SerialExecutor log tag. It wraps the
 * runnable in a RunRunnableTask that calls back into this task's runnable field, and passes as the
 * name a string that the static initializer builds once, when the class loads.
 */
package com.apptimize;

class ForwardTask
extends NamedRunnable {
    /**
     * The name passed to executeNamed alongside the wrapper; it is set once by the static block.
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
        // A one-character input starts in the transform state. Any other length first compares
        // index with limit, after which the loop alternates between that check and transforming
        // one character.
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
                    // Each character is XORed with one of five masks picked by position modulo 5;
                    // for example, position 7 uses the mask for case 2.
                    switch (index % 5) {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 54;
                            break;
                        case 2:
                            mask = 110;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        default:
                            mask = 37;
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
                // Once index reaches limit, the transformed buffer is interned and stored, and the
                // loop ends.
                key = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    final SerialExecutor outer;
    final NamedRunnable runnable;

    ForwardTask(SerialExecutor serialExecutor, NamedRunnable namedRunnable) {
        this.outer = serialExecutor;
        this.runnable = namedRunnable;
    }

    @Override
    public void run() {
        // RunRunnableTask gets this task rather than the runnable, and reads the runnable field
        // when it runs.
        Invoker.executeNamed(SerialExecutor.LOG_TAG, new RunRunnableTask(this), key);
    }
}
