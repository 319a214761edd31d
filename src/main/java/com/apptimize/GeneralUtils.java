/*
 * Static helpers with no shared state, each called on its own. They cover time in seconds,
 * counting nulls, filtering a map by key type, formatting exceptions, deleting files, equality
 * that tolerates null and mixed number types, and reading a small text file. The only calls
 * between them are valuesEqual falling back to safeEquals and the text-producing methods taking
 * fixed pieces from STRINGS.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class GeneralUtils {
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    /**
     * Log tag for the debug entries written by readFileText.
     */
    private static final String TAG = GeneralUtils.class.getSimpleName();

    // Decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Same cycling XOR as the other decoders, with this class's five keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 37;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public static double currentTimeSeconds() {
        // Divides as a double so the milliseconds survive as a fraction: 1500 ms gives 1.5.
        return System.currentTimeMillis() / 1E3;
    }

    public static String getStringResource() {
        return STRINGS[0];
    }

    /**
     * With no arguments the varargs array is empty and the result is 0.
     */
    public static int countNonNull(Object... objects) {
        int nonNullCount = 0;

        for (Object object : objects) {
            if (object != null) {
                nonNullCount++;
            }
        }

        return nonNullCount;
    }

    /**
     * Builds a new HashMap and leaves the input unchanged; null keys fail isInstance and are
     * dropped.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> type) {
        Map<U, V> filtered = new HashMap<>();

        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (type.isInstance(entry.getKey())) {
                filtered.put(type.cast(entry.getKey()), entry.getValue());
            }
        }

        return filtered;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        // Writes a header of the class name, a separator and the message (printed as "null" when
        // there is none), then the full trace.
        printWriter.println(e.getClass().getName() + STRINGS[1] + e.getMessage());
        e.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    /**
     * Goes depth first so that children are removed before their directory, because File.delete
     * does not remove a directory that still has contents. Failures are not reported, since the
     * boolean from delete is discarded.
     */
    static public void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File child : listFiles) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }

        file.delete();
    }

    /**
     * Null equals only null; otherwise the result is whatever obj1.equals decides.
     */
    public static boolean safeEquals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Two Numbers go through NumberComparison because boxed equals is false across types, for
     * example Integer 1 against Long 1.
     */
    public static boolean valuesEqual(Object obj1, Object obj2) {
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return NumberComparison.areEqual((Number) obj1, (Number) obj2);
        } else {
            return safeEquals(obj1, obj2);
        }
    }

    /**
     * Returns null when the file is missing or reading fails, "" when there is no token, and
     * otherwise the trimmed first token under the STRINGS[6] delimiter.
     */
    public static String readFileText(File file) {
        String result = null;

        // Disk reads are allowed for this thread only while the read runs; the outer finally
        // restores the caller's policy even if an exception escapes.
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                ApptimizeLogger.logLocalDebug(TAG, STRINGS[8] + file.getAbsolutePath());
                Scanner s = null;

                try {
                    s = new Scanner(file, STRINGS[5]).useDelimiter(STRINGS[6]);
                    // An empty file yields "" rather than null, so it can be told apart from a
                    // missing one.
                    result = s.hasNext() ? s.next().trim() : "";
                } catch (Exception ex) {
                    ApptimizeLogger.logLocalDebugWithThrowable(TAG, STRINGS[4] + file.getAbsolutePath(), ex);
                } finally {
                    // s is still null if the Scanner constructor threw, so close is skipped.
                    if (s != null) {
                        s.close();
                    }
                }
            } else {
                ApptimizeLogger.logLocalDebug(TAG, STRINGS[2] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }

        // Runs on every path, so a null result is logged too.
        ApptimizeLogger.logLocalDebug(TAG, STRINGS[3] + file.getAbsolutePath() + STRINGS[7] + result + "");
        return result;
    }
}
