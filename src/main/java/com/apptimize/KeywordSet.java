/*
 * A HashSet of strings that starts with two fixed entries, restored by decode when the class
 * loads. Apart from that it behaves as an ordinary mutable HashSet.
 */
package com.apptimize;

import java.util.HashSet;

final class KeywordSet extends HashSet<String> {
    private static final String[] keys;
    static {
        // The static block runs before any constructor, so keys is filled by the time the
        // constructor adds its entries.
        keys = new String[] {
                decode(""),
                decode("")
        };
    }

    KeywordSet() {
        add(keys[0]);
        // If both decoded values are equal, the set ends up with one entry.
        add(keys[1]);
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // i % 5 cycles through the key values, so position 7 uses the value for case 2.
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
