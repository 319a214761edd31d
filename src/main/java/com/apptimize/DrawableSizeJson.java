/*
 * Builds a JSON object holding a bitmap drawable's intrinsic width and height under two keys that
 * a static initializer derives once, at class load. Each key comes from a per-character XOR
 * routine. The constructor stores both sizes right away.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class DrawableSizeJson extends JSONObject {
	final BitmapDrawable bitmap;

	final ImageProfile outer;

	private static final String[] KEYS;

	static {
		String[] decoded = new String[2];
		decoded[0] = decode("");
		decoded[1] = decode("");
		KEYS = decoded;
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int key;
			// The XOR key repeats every five characters, so index 5 reuses the key of index 0.
			switch (index % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 62;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		// Interning lets equal decoded keys share a single string instance.
		return new String(chars).intern();
	}

	DrawableSizeJson(ImageProfile outer, BitmapDrawable bitmap) throws JSONException {
		this.outer = outer;
		this.bitmap = bitmap;

		put(KEYS[0], bitmap.getIntrinsicWidth());
		put(KEYS[1], bitmap.getIntrinsicHeight());
	}
}
