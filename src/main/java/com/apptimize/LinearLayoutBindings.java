package com.apptimize;

import android.widget.LinearLayout;

/**
 * Registers one LinearLayout binding whose numeric parameter takes its values from
 * OrientationValues. The binding's name is produced by decode when the class loads.
 */
public class LinearLayoutBindings {
    static final String tag;
    private static final String BINDING_NAME;

    static {
        // The static block sets both constants before any call to register can read them.
        BINDING_NAME = decode("");
        tag = LinearLayoutBindings.class.getSimpleName();
    }

    // Reverses the XOR encoding of the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // The early return is needed because the do-while reads chars[0] before testing the
        // length, which would throw on an empty array.
        if (chars.length == 0) return "";
        int index = 0;
        do {
            int key;
            // The value is picked by index mod 5, so the index cycles through five values. For
            // example, index 7 uses the same value as index 2.
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 77;
                    break;
            }
            // XOR is its own inverse, so applying the same values again restores the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        // intern returns the pool's canonical instance, so equal results share one String object.
        return new String(chars).intern();
    }

    public static void register(ActionRegistry actionRegistry) {
        actionRegistry.registerAndBind(Binding.create(BINDING_NAME, NumericParam.of(new OrientationValues()), LinearLayout.class));
    }
}
