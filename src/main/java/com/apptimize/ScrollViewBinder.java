/*
 * Registers one boolean property binding for ScrollView with an ActionRegistry. The binding pairs
 * the name in lookupStrings[0] with a reflective accessor on ScrollView for the boolean member
 * named by lookupStrings[1], and converts values with BooleanConverter. The static initializer
 * fills lookupStrings during class initialization, which Java completes before register can run.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewBinder {

    public static void register(ActionRegistry registry) {
        registry.registerAndBind(Binding.create(lookupStrings[0], PropertyType.STANDARD, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(ScrollView.class, boolean.class, lookupStrings[1])));
    }

    private static final String[] lookupStrings;

    // Decodes the obfuscated lookup strings.
    static {
        // Fills slot 0 and then slot 1. Each pass XORs the current text char by char with a key
        // that cycles with position modulo 5, interns the result and stores it. Step 0 stores the
        // last slot and publishes the array.
        String[] decoded = new String[2];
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
                                key = 22;
                                break;
                            case 1:
                                key = 4;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 87;
                                break;
                            default:
                                key = 12;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        position++;
                        // Each inner pass changes one char and then goes back to the length check.
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        offset = remaining;
                    }
                    phase = 1;
                    continue;
                }
                // Once position reaches the text length, the finished buffer becomes the value for
                // the current slot.
                if (remaining <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[index] = value;
                            lookupStrings = decoded;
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
