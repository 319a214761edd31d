/*
 * Registers RatingBar properties with an ActionRegistry: one integer property, two float
 * properties that each get a second integer-typed alias, and one boolean property. Each property
 * is read and written by reflection on RatingBar, using names from a static table filled at class
 * load. Each of the twelve table entries is used exactly once.
 */
package com.apptimize;

import android.widget.RatingBar;

public class RatingBarBindings
{
    /**
     * Filled by the static block below, which writes indices 0 to 11 in ascending order, one
     * string each.
     */
    private static final String[] attributeNames;

    /**
     * Class initialization runs the static block before any static method, so attributeNames is
     * filled by the time this runs.
     */
    public static void register(ActionRegistry registry)
    {
        // The integer property goes through registerAndBind with an IntConverter on an int-typed
        // reflective property.
        registry.registerAndBind(Binding.create(RatingBarBindings.attributeNames[9], PropertyType.NUMBER, new IntConverter(), ReflectiveProperty.of(RatingBar.class, Integer.TYPE, attributeNames[0])));
        // The float properties use register and then call addAlias on its result, passing a second
        // name and Integer.TYPE.
        registry.register(Binding.create(RatingBarBindings.attributeNames[6], PropertyType.NUMBER, new FloatConverter(), ReflectiveProperty.of(RatingBar.class, Float.TYPE, attributeNames[2]))).addAlias(registry, RatingBarBindings.attributeNames[5], Integer.TYPE);
        registry.register(Binding.create(RatingBarBindings.attributeNames[8], PropertyType.NUMBER, new FloatConverter(), ReflectiveProperty.of(RatingBar.class, Float.TYPE, attributeNames[4]))).addAlias(registry, RatingBarBindings.attributeNames[10], Integer.TYPE);
        // Unlike the other properties, the boolean property passes three names to
        // ReflectiveProperty.of, and its converter comes from BooleanConverter.forClass.
        registry.registerAndBind(Binding.create(RatingBarBindings.attributeNames[3], PropertyType.BOOLEAN, BooleanConverter.forClass(Boolean.class), ReflectiveProperty.of(RatingBar.class, Boolean.TYPE, attributeNames[7], attributeNames[11], attributeNames[1])));
    }
    
    // Decodes the XOR-obfuscated attribute names
    static {
        // The outer loop runs once per entry: mode -1 writes index 0 and queues mode 0, mode k
        // writes index k+1 and queues k+1, and mode 10 writes index 11 and exits, leaving all
        // twelve slots set.
        String[] keys = new String[12];
        String[] target = keys;
        int index = 0;
        String encoded = "";
        int nextMode = -1;
        outer:
        while (true) {
            int mode = nextMode;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = pos;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        // The key cycles over five values by position, so positions 0, 5 and 10
                        // share the case-0 key.
                        switch (pos % 5) {
                            case 0:
                                key = 1;
                                break;
                            case 1:
                                key = 100;
                                break;
                            case 2:
                                key = 80;
                                break;
                            case 3:
                                key = 74;
                                break;
                            default:
                                key = 108;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        pos++;
                        // With characters present, only one character is handled per inner pass
                        // before control returns to the completion check.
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
                    // Interning lets equal names share one instance.
                    String decoded = new String(buffer).intern();
                    switch (mode) {
                        case 0:
                            target[index] = decoded;
                            target = keys;
                            index = 2;
                            encoded = "";
                            nextMode = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = keys;
                            index = 3;
                            encoded = "";
                            nextMode = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = keys;
                            index = 4;
                            encoded = "";
                            nextMode = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = keys;
                            index = 5;
                            encoded = "";
                            nextMode = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = keys;
                            index = 6;
                            encoded = "";
                            nextMode = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = keys;
                            index = 7;
                            encoded = "";
                            nextMode = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = keys;
                            index = 8;
                            encoded = "";
                            nextMode = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = keys;
                            index = 9;
                            encoded = "";
                            nextMode = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = keys;
                            index = 10;
                            encoded = "";
                            nextMode = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            target = keys;
                            index = 11;
                            encoded = "";
                            nextMode = 10;
                            continue outer;
                        case 10:
                            target[index] = decoded;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = keys;
                            index = 1;
                            encoded = "";
                            nextMode = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
        attributeNames = keys;
    }
}
