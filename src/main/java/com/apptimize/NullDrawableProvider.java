/*
 * A DrawableProvider that gives no content: it passes null to its superclass, ignores every update
 * and returns null from createDrawable. Code that uses it must therefore handle the absence of a
 * drawable. Its tag comes from decode.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

public class NullDrawableProvider extends DrawableProvider {
    private static final String TAG = decode("");

    public NullDrawableProvider() {
        super(null);
    }

    // Decodes an obfuscated string literal
    private static String decode(String encoded) {
        // XORs each char with a key that repeats every five positions, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 4;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Ignores every update, so calling it changes no state.
     */
    @Override
    public void onUpdate(DrawableUpdate update) {
    }

    @Override
    public Drawable createDrawable(DrawableProvider provider) {
        return null;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
