/*
 * Reads a properties file from the app's assets into a new Properties object and stores it in a
 * shared AtomicReference, so a caller on another thread can pick it up after run finishes. A
 * missing asset leaves the properties empty. Any other read failure is logged at debug level and
 * also leaves them empty, so the reference is set whenever run returns normally. The asset name
 * and the log message both come from the class's decoded string table.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

final class LoadAssetPropertiesTask extends NamedRunnable {
  final Context context;
  /**
   * Receives the loaded Properties at the end of run; the reference is raw, so a reader must cast
   * what it gets.
   */
  final AtomicReference result;

  LoadAssetPropertiesTask(Context context, AtomicReference result) {
    this.context = context;
    this.result = result;
  }

  @Override
  public void run() {
    AssetManager assetManager = this.context.getAssets();
    Properties properties = new Properties();
    // try-with-resources closes the asset stream on every path, including when load throws part
    // way through.
    try (InputStream stream = assetManager.open(strings[1])) {
      properties.load(stream);
    } catch (FileNotFoundException ignored) {
      // A missing asset file is not an error.
    } catch (IOException e) {
      ApptimizeLogger.logDebugWithThrowable(Apptimize.TAG, strings[0], e);
      // Drops any keys read before the failure, so a partly loaded file is never published.
      properties.clear();
    }
    this.result.set(properties);
  }

  /**
   * Filled once by the static initializer: index 1 holds the asset name and index 0 the debug log
   * message.
   */
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    String[] result = new String[2];
    String[] target = result;
    int index = 0;
    String encoded = "";
    int next = -1;
    decode: while (true) {
      int current = next;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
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
          int offset = position;
          while (true) {
            char ch = work[offset];
            int key;
            switch (position % 5) {
              case 0:
                key = 127;
                break;
              case 1:
                key = 20;
                break;
              case 2:
                key = 95;
                break;
              case 3:
                key = 1;
                break;
              default:
                key = 123;
                break;
            }
            // Each character is XORed in place with one of five keys, chosen by its position
            // modulo 5.
            work[offset] = (char) (ch ^ key);
            position++;
            if ((limit = limit) != 0) {
              break;
            }
            work = buffer;
            offset = limit;
          }
          state = 1;
          continue;
        }
        if ((limit = limit) <= position) {
          String decoded = new String(buffer).intern();
          int end = limit;
          // current starts at -1, so the default case fills index 0 and moves on, then case 0
          // fills index 1 and ends decoding.
          switch (current) {
            case 0:
              target[index] = decoded;
              break decode;
            default:
              target[index] = decoded;
              target = result;
              index = 1;
              encoded = "";
              next = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
    strings = result;
  }
}
