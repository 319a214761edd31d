/*
 * Stores four integer offsets and an index. fromClass gets each offset by reflection: it looks up
 * a field of a given class by a decoded name and passes that Field to a supplied method.
 * UNSPECIFIED and ofIndex use -1 for offsets that are not known. Any failure during lookup or
 * invocation propagates unchanged as the original throwable.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class FieldOffsets {

    /**
     * All five values are -1, so this instance carries neither offsets nor an index.
     */
    public static final FieldOffsets UNSPECIFIED = new FieldOffsets(-1, -1, -1, -1, -1);

    public final int offsetA;
    public final int offsetB;
    public final int offsetC;
    public final int offsetD;
    public final int index;

    public FieldOffsets(final int offsetA, final int offsetB, final int offsetC, final int offsetD, final int index) {
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.offsetC = offsetC;
        this.offsetD = offsetD;
        this.index = index;
    }

    /**
     * Masked field names. fromClass maps them in reverse pairs: names[3] gives offsetA, names[2]
     * offsetB, names[0] offsetC and names[1] offsetD.
     */
    private static final String[] names = { decode(""), decode(""), decode(""), decode("") };

    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            // The five masks repeat by position, so characters 0 and 5 are both XORed with 79.
            switch (i % 5) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static FieldOffsets fromClass(final Class<?> clazz, final Method offsetMethod, final int index) {
        try {
            final Field fieldA = FieldLookup.find(clazz, names[3]);
            final Field fieldB = FieldLookup.find(clazz, names[2]);
            final Field fieldC = FieldLookup.find(clazz, names[0]);
            final Field fieldD = FieldLookup.find(clazz, names[1]);

            // Each Field is the receiver of offsetMethod, which is called with no arguments. A
            // result that is not an Integer fails the cast and is rethrown like any other failure.
            final int offsetA = (Integer) offsetMethod.invoke(fieldA);
            final int offsetB = (Integer) offsetMethod.invoke(fieldB);
            final int offsetC = (Integer) offsetMethod.invoke(fieldC);
            final int offsetD = (Integer) offsetMethod.invoke(fieldD);

            return new FieldOffsets(offsetA, offsetB, offsetC, offsetD, index);

        } catch(final Throwable t) {
            // rethrow never returns. The throw keyword only lets this branch end without a return
            // value.
            throw rethrow(t);
        }
    }

    /**
     * Only the index is known; all four offsets are -1.
     */
    public static FieldOffsets ofIndex(final int i) {
        return new FieldOffsets(-1, -1, -1, -1, i);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
        // The cast is unchecked, so the original throwable, checked or not, leaves the method
        // without being wrapped.
        throw (T) e;
    }
}
