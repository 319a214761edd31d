/*
 * Registers two integer properties of NumberPicker with an ActionRegistry. Each is a Binding that
 * pairs a name from the strings table with the INT property type, an IntConverter and a reflective
 * accessor on NumberPicker looked up by another table name. registerAndBind is called on each in
 * turn.
 */
package com.apptimize;

import android.widget.NumberPicker;

public class PickerRegistrar {

    private static final String[] strings;

    static {
        // Each entry is masked with a five-value key that repeats over the character positions.
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 78;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public static void register(ActionRegistry actionRegistry) {
        // Integer.TYPE is the primitive int class, so the reflective lookup targets members typed
        // int rather than Integer.
        Binding<NumberPicker, Integer, Number> valueBinding = Binding.create(strings[3], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(NumberPicker.class, Integer.TYPE, strings[2]));
        actionRegistry.registerAndBind(valueBinding);
        Binding<NumberPicker, Integer, Number> maxBinding = Binding.create(strings[1], PropertyType.INT, new IntConverter(), ReflectiveProperty.of(NumberPicker.class, Integer.TYPE, strings[0]));
        actionRegistry.registerAndBind(maxBinding);
    }
}
