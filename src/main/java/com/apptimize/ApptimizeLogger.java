/*
 * Static logging front end in which every public method fixes three things: a level, whether the
 * entry is forced and whether it is local-only. Those then go to one of two logInternal overloads,
 * with or without a throwable. When DebugSettings.debugMode is off, non-forced entries are dropped
 * at once and forced ones get a fixed tag. Unless local-only, an entry is then handed to
 * LogForwarder, before any level filtering. Finally it is written to Android's Log, filtered by
 * minLevel only outside debug mode. minLevel and the string table are static state shared by all
 * callers.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class ApptimizeLogger {

  public static int level;
  /**
   * Compared by enum ordinal, and only when debug mode is off; it limits what reaches Logcat, not
   * what reaches LogForwarder.
   */
  private static LogLevel minLevel = LogLevel.VERBOSE;
  /**
   * Filled once by the static initializer; each overload and level reads its own fixed index for
   * tags and message prefixes.
   */
  private static final String[] strings;

  public static void setLevel(LogLevel level) {
    ApptimizeLogger.minLevel = level;
  }

  /**
   * Returns a copy of the throwable and its causes, keeping only the top stack element of each
   */
  private static Throwable copyTrimmed(Throwable throwable) {
    if (throwable == null) {
      return null;
    }
    // The cause chain is copied first, bottom up, so the copy keeps the same nesting. It is a
    // plain Throwable, so the original exception class and suppressed exceptions are not carried
    // over; only message, chain and one frame per level survive.
    final Throwable trimmedCause = copyTrimmed(throwable.getCause());
    final Throwable trimmed = new Throwable(throwable.getMessage(), trimmedCause);
    // An empty trace must be handled apart, since taking element 0 of it would throw.
    if (throwable.getStackTrace().length == 0) {
      trimmed.setStackTrace(new StackTraceElement[0]);
    } else {
      // Preserve just the top stack element
      trimmed.setStackTrace(new StackTraceElement[] { throwable.getStackTrace()[0] });
    }
    return trimmed;
  }

  // STATIC FUNCTIONS

  public static String getStackTraceString(Throwable tr) {
    return Log.getStackTraceString(tr);
  }

  /**
   * Plain variants: when debug mode is off these return before forwarding or printing, so they
   * leave no trace at all.
   */
  public static void logDebug(String tag, String msg) {
    logInternal(LogLevel.DEBUG, false, false, tag, msg);
  }

  public static void logDebugWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.DEBUG, false, false, tag, msg, tr);
  }

  public static void logError(String tag, String msg) {
    logInternal(LogLevel.ERROR, false, false, tag, msg);
  }

  public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.ERROR, false, false, tag, msg, tr);
  }

  public static void logInfo(String tag, String msg) {
    logInternal(LogLevel.INFO, false, false, tag, msg);
  }

  public static void logInfoWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.INFO, false, false, tag, msg, tr);
  }

  public static void logVerbose(String tag, String msg) {
    logInternal(LogLevel.VERBOSE, false, false, tag, msg);
  }

  public static void logWarning(String tag, String msg) {
    logInternal(LogLevel.WARNING, false, false, tag, msg);
  }

  public static void logWarningWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.WARNING, false, false, tag, msg, tr);
  }

  // Log entries that are emitted even when debug mode is off

  public static void logForcedDebug(String tag, String msg) {
    // Forced entries survive with debug mode off but lose the caller's tag, and they are still
    // filtered by minLevel before printing.
    logInternal(LogLevel.DEBUG, true, false, tag, msg);
  }

  public static void logForcedError(String tag, String msg) {
    logInternal(LogLevel.ERROR, true, false, tag, msg);
  }

  public static void logForcedErrorWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.ERROR, true, false, tag, msg, tr);
  }

  public static void logForcedInfo(String tag, String msg) {
    logInternal(LogLevel.INFO, true, false, tag, msg);
  }

  public static void logForcedInfoWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.INFO, true, false, tag, msg, tr);
  }

  public static void logForcedVerbose(String tag, String msg) {
    logInternal(LogLevel.VERBOSE, true, false, tag, msg);
  }

  public static void logForcedWarning(String tag, String msg) {
    logInternal(LogLevel.WARNING, true, false, tag, msg);
  }

  public static void logForcedWarningWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.WARNING, true, false, tag, msg, tr);
  }

  // Log entries that are not passed on to the LogForwarder

  public static void logLocalDebug(String tag, String msg) {
    // Local variants follow the same debug-mode rule as the plain ones but skip LogForwarder
    // entirely.
    logInternal(LogLevel.DEBUG, false, true, tag, msg);
  }

  public static void logLocalDebugWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.DEBUG, false, true, tag, msg, tr);
  }

  public static void logLocalError(String tag, String msg) {
    logInternal(LogLevel.ERROR, false, true, tag, msg);
  }

  public static void logLocalErrorWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.ERROR, false, true, tag, msg, tr);
  }

  public static void logLocalInfo(String tag, String msg) {
    logInternal(LogLevel.INFO, false, true, tag, msg);
  }

  public static void logLocalInfoWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.INFO, false, true, tag, msg, tr);
  }

  public static void logLocalWarning(String tag, String msg) {
    logInternal(LogLevel.WARNING, false, true, tag, msg);
  }

  public static void logLocalWarningWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.WARNING, false, true, tag, msg, tr);
  }

  // Log entries that are not passed on to the LogForwarder and that are
  // emitted even when debug mode is off

  public static void logForcedLocalDebug(String tag, String msg) {
    logInternal(LogLevel.DEBUG, true, true, tag, msg);
  }

  public static void logForcedLocalError(String tag, String msg) {
    logInternal(LogLevel.ERROR, true, true, tag, msg);
  }

  public static void logForcedLocalErrorWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.ERROR, true, true, tag, msg, tr);
  }

  public static void logForcedLocalInfo(String tag, String msg) {
    logInternal(LogLevel.INFO, true, true, tag, msg);
  }

  public static void logForcedLocalVerbose(String tag, String msg) {
    logInternal(LogLevel.VERBOSE, true, true, tag, msg);
  }

  public static void logForcedLocalWarning(String tag, String msg) {
    logInternal(LogLevel.WARNING, true, true, tag, msg);
  }

  public static void logForcedLocalWarningWithThrowable(String tag, String msg, Throwable tr) {
    logInternal(LogLevel.WARNING, true, true, tag, msg, tr);
  }

  // END STATIC FUNCTIONS

  // Core logging methods

  private static void logInternal(LogLevel logLevel, boolean logIsForced,
                                  boolean isLocalOnly, String tag, String msg) {
    // With debug mode off, only forced entries go on, and their tag is swapped for a fixed table
    // entry; this overload uses index 6, the throwable overload index 0.
    if (!DebugSettings.debugMode) {
      if (!logIsForced) {
        return;
      } else {
        tag = strings[6];
      }
    }

    // Forwarding runs before the level check, so an entry below minLevel may still be forwarded.
    // For example, with debug off and minLevel ordered above INFO, logForcedInfo is forwarded but
    // not printed.
    if (!isLocalOnly) {
      LogForwarder.addLog(logLevel.getTag(), tag, msg, null);
    }

    // In debug mode every level prints regardless of minLevel.
    if (!DebugSettings.debugMode && minLevel.ordinal() > logLevel.ordinal()) {
      return;
    }

    // Each level prepends its own table prefix to msg. The two overloads use different indices for
    // the same level, e.g. VERBOSE is 9 here and 3 with a throwable.
    switch (logLevel) {
      case VERBOSE:
        Log.v(tag, strings[9] + msg);
        break;
      case INFO:
        Log.i(tag, strings[10] + msg);
        break;
      case DEBUG:
        Log.d(tag, strings[11] + msg);
        break;
      case WARNING:
        Log.w(tag, strings[8] + msg);
        break;
      case ERROR:
        Log.e(tag, strings[7] + msg);
        break;
    }
  }

  private static void logInternal(LogLevel logLevel, boolean logIsForced,
                                  boolean isLocalOnly, String tag, String msg, Throwable tr) {
    if (!DebugSettings.debugMode) {
      if (!logIsForced) {
        return;
      } else {
        tag = strings[0];
      }
    }

    // Minimize throwable size when logging from inside a hook handler
    if (ApptimizeHooks.isInHandler() && !DebugSettings.debugMode) {
      tr = copyTrimmed(tr);
    }

    if (!isLocalOnly) {
      LogForwarder.addLog(logLevel.getTag(), tag, msg, tr);
    }

    if (!DebugSettings.debugMode && minLevel.ordinal() > logLevel.ordinal()) {
      return;
    }

    switch (logLevel) {
      case VERBOSE:
        Log.v(tag, strings[3] + msg, tr);
        break;
      case INFO:
        Log.i(tag, strings[5] + msg, tr);
        break;
      case DEBUG:
        Log.d(tag, strings[1] + msg, tr);
        break;
      case WARNING:
        Log.w(tag, strings[2] + msg, tr);
        break;
      case ERROR:
        Log.e(tag, strings[4] + msg, tr);
        break;
    }
  }

  // Decodes the obfuscated string table
  static {
    String[] encoded = new String[] {"", "", "", "", "", "", "", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    // Each character is XORed with one of five keys chosen by its position modulo 5, and each
    // result is interned.
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int key;
        switch (position % 5) {
          case 0:
            key = 110;
            break;
          case 1:
            key = 113;
            break;
          case 2:
            key = 98;
            break;
          case 3:
            key = 23;
            break;
          default:
            key = 29;
            break;
        }
        chars[position] = (char) (chars[position] ^ key);
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
