/*
 * Wraps an exception in a string-keyed map that keeps the exception and its error reporter. The
 * map holds one entry: the exception's stack trace, RSA-encrypted through CryptoUtil, under a key
 * decoded when the class loads.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionMap extends HashMap<String, Object>
{
    final Exception exception;
    final ErrorReporter errorReporter;

    private final static String key;

    /**
     * The key is decoded by XORing each character with one of five masks, chosen by its index
     * modulo 5, then interned.
     */
    static
    {
        // decode the map key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        key = new String(chars).intern();
    }

    ExceptionMap(final ErrorReporter errorReporter,
                 final Exception exception)
    {
        super();

        this.errorReporter = errorReporter;

        this.exception = exception;

        //encrypt the stacktrace
        this.put(key, CryptoUtil.rsaEncrypt(GeneralUtils.stackTraceToString(exception)));
    }

}
