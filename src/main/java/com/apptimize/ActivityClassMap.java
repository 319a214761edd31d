/*
 * A HashMap that describes an activity: the activity's class name sits under a key chosen by the
 * caller, and the parent class name and page-adapter position sit under two fixed keys from
 * STRINGS. The constructor also keeps its raw arguments as final fields, so the same data can be
 * read as typed fields or as map entries.
 */
package com.apptimize;

import java.util.HashMap;

final class ActivityClassMap extends HashMap<String, Object> {
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };
    final String classKey;
    final Class classValue;
    final Class parentActivityClass;
    final Integer pageAdapterPosition;


    ActivityClassMap(String classKey, Class activityClass, Class parentActivityClass, Integer pageAdapterPosition) {
        this.classKey = classKey;
        classValue = activityClass;
        this.parentActivityClass = parentActivityClass;
        this.pageAdapterPosition = pageAdapterPosition;
        // Stores the class name rather than the Class object, so the map holds only Strings and
        // Integers; a null activityClass throws NullPointerException here.
        put(classKey, classValue.getName());
        // The optional entries are added only when a value was given, so a consumer can test for
        // the key instead of checking for null values.
        if (parentActivityClass != null) {
            put(STRINGS[0], parentActivityClass.getName());
        }
        if (pageAdapterPosition != null) {
            put(STRINGS[1], pageAdapterPosition);
        }
    }

    // Decodes an obfuscated string literal
    private static String decode(String encoded) {
        // XORs each char with a key that repeats every five positions, so index 7 uses the key at
        // 7 % 5 = 2; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
