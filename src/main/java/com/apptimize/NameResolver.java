/*
 * Maps names through a static lookup table and falls back to the given name when the table has no
 * entry. Class loading also builds a prefix and a prefixed name in two passes of the same
 * character transform.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

class NameResolver  {
    private final static String prefixedName;
    private final static Map<String, String> nameMap;
    private final static String prefix;

    // Decodes the XOR-obfuscated prefix and name
    static {
        // The outer loop runs twice: the first pass (mode -1) stores firstPart and queues mode 0,
        // and the second stores secondPart and leaves.
        String firstPart = null;
        String secondPart;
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
                        // Each character's key depends on its position modulo 5, so position 7
                        // uses the case-2 key.
                        switch (pos % 5) {
                            case 0:
                                key = 20;
                                break;
                            case 1:
                                key = 31;
                                break;
                            case 2:
                                key = 55;
                                break;
                            case 3:
                                key = 4;
                                break;
                            default:
                                key = 60;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                // The string is built only after every character has been transformed.
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (mode) {
                        case 0:
                            secondPart = decoded;
                            break outer;
                        default:
                            firstPart = decoded;
                            encoded = "";
                            nextMode = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
        // prefix must be assigned before withPrefix runs because withPrefix reads it; swapping
        // these lines would concatenate the text "null" in front of secondPart.
        prefix = firstPart;
        prefixedName = withPrefix(secondPart);
        nameMap = new HashMap<String, String>();
    }

    private static String withPrefix(String s) {
        return prefix + s;
    }

    /**
     * Returns the mapped value if present, else the input; a null name is looked up like any other
     * key and, with no entry, is returned as null.
     */
    public static String resolveName(String name) {
        final String result = NameResolver.nameMap.get(name);
        return (result != null) ? result : name;
    }
}
