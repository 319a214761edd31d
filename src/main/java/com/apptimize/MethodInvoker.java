/*
 * Wraps one reflective call so it can be run later as a ValueProvider: provide() logs the method
 * under a fixed tag, then passes receiver, method, prior result and arguments to
 * ApptimizeHooks.invokeHooks and returns its value.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvoker extends ValueProvider {
    final Method method;
    final Object thisObj;
    final Object result;
    final Object[] args;
    private static final String tag;

    MethodInvoker(Method method, Object thisObj, Object result, Object[] args) {
        super();
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object provide() {
        Tracker.logValue(MethodInvoker.tag, this.method);
        return ApptimizeHooks.invokeHooks(this.thisObj, this.method, this.result, this.args);
    }

    // Decodes the XOR-obfuscated tag
    static {
        // Builds the tag once at class load by transforming the characters one at a time, each
        // XORed with a key chosen by its position modulo 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A one-character input starts with the transform step, and any other length starts with
        // the completion check; for inputs with characters both paths alternate the same way.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        String decoded;
        while (true) {
            if (state == 0) {
                char[] work = buffer;
                int offset = pos;
                while (true) {
                    char ch = work[offset];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 78;
                            break;
                        case 1:
                            key = 103;
                            break;
                        case 2:
                            key = 99;
                            break;
                        case 3:
                            key = 10;
                            break;
                        default:
                            key = 84;
                            break;
                    }
                    work[offset] = (char) (ch ^ key);
                    pos++;
                    // With a non-zero length, the inner loop exits after one character, so the
                    // outer loop alternates one transform step with one completion check.
                    if (limit != 0) {
                        break;
                    }
                    work = buffer;
                    offset = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= pos) {
                // intern() makes every use of the tag share one String instance.
                decoded = new String(buffer).intern();
                break;
            }
            state = 0;
        }
        tag = decoded;
    }
}
