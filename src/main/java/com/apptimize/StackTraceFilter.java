/*
 * Post-processes a method's return value. A StackTraceElement array comes back as a new array with
 * some native frames removed. Null stays null, and any other type is logged as a warning and
 * returned unchanged. The class name prefixes and the warning text come from a string table
 * decoded when the class loads.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StackTraceFilter implements MethodOverride
{
    // encoded class name prefixes and message, decoded when the class is loaded
    private static final String[] names = decode(new String[] { "", "", "" });

    private StackTraceFilter() {
    }

    /**
     * Each character is XORed with one of five masks chosen by its index modulo 5, and each
     * decoded string is interned.
     */
    private static String[] decode(final String[] encoded) {
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public Object filter(final Method callingMethod, final Object target, final Object returned) {
        final boolean shortCircuit = FlowFlags.shortCircuit;

        Object result = returned;
        if (result == null) {
            return null;
        }

        if (!(result instanceof StackTraceElement[])) {
            ApptimizeLogger.logWarning(ApptimizeHooks.TAG, names[2] + result.getClass().getName());
            return result;
        }

        // Copied into an ArrayList because the Arrays.asList view rejects removal through its
        // iterator.
        final List<StackTraceElement> stackTrace = new ArrayList<>(Arrays.asList((StackTraceElement[])result));

        // With shortCircuit off, a removed frame skips the update of last, so each frame is
        // compared with the latest kept one.
        StackTraceElement last = null;
        for (final Iterator<StackTraceElement> iterator = stackTrace.iterator(); iterator.hasNext();) {
            final StackTraceElement current = iterator.next();

            if (last != null) {
                // remove a native frame that duplicates the preceding non-native frame
                if (!last.isNativeMethod() && current.isNativeMethod() && last.getClassName().equals(current.getClassName()) && last.getMethodName().equals(current.getMethodName())) {
                    // For example, Foo.bar followed by a native Foo.bar keeps only the non-native
                    // frame.
                    iterator.remove();
                    if (!shortCircuit) {
                        continue;
                    }
                }

                // A native frame that follows a frame whose class starts with prefix 1 is removed
                // unless its own class starts with prefix 0.
                if (last.getClassName().startsWith(names[1]) && current.isNativeMethod()) {
                    if (!current.getClassName().startsWith(names[0])) {
                        iterator.remove();
                        if (!shortCircuit) {
                            continue;
                        }
                    }
                }
            }

            last = current;
            if (shortCircuit) {
                break;
            }
        }

        return stackTrace.toArray(new StackTraceElement[stackTrace.size()]);
    }

}
