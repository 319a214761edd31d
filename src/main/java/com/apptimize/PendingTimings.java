/*
 * Joins two timing halves that arrive through separate calls. setTimings records setup data and
 * setMetadataWaitTime records the wait; each marks its half ready and calls notifyIfReady. A
 * TIMING report goes to the platform error reporter only once both halves are in. The ready flags
 * are never cleared, so after that every further call to either setter sends another report.
 */
package com.apptimize;

class PendingTimings {
  boolean onMainThread;
  long setupTime;
  long metadataWaitTime;
  Long metadataTimeout;
  Boolean firstRun;
  Boolean versionChanged;
  private boolean setupTimeReady = false;
  private boolean metadataWaitTimeReady = false;
  private static final String[] strings;

  public synchronized void setTimings(long setupMillis, Long timeout, boolean isFirstRun, boolean isVersionChanged) {
    DebugLogger.log(strings[1] + setupMillis + strings[2] + isFirstRun + strings[0] + isVersionChanged);
    // Records the thread that called setTimings, not the one that supplied the metadata wait.
    onMainThread = AppEnvironment.isMainThread();
    setupTime = setupMillis;
    metadataTimeout = timeout;
    firstRun = isFirstRun;
    versionChanged = isVersionChanged;
    setupTimeReady = true;
    notifyIfReady();
  }

  public synchronized void setMetadataWaitTime(long waitMillis) {
    DebugLogger.log(strings[6] + waitMillis + strings[7]);
    metadataWaitTime = waitMillis;
    metadataWaitTimeReady = true;
    notifyIfReady();
  }

  /**
   * Runs while the caller already holds this object's lock, so the two halves are read
   * consistently.
   */
  private synchronized void notifyIfReady() {
    if (setupTimeReady && metadataWaitTimeReady) {
      String source;
      // The source label reflects TaskDispatcher's mode when the report is sent: SYNC, ASYNC, or
      // any other mode.
      if(TaskDispatcher.mode == TaskDispatcher.Mode.SYNC) {
        source = strings[5];
      } else if (TaskDispatcher.mode == TaskDispatcher.Mode.ASYNC) {
        source = strings[4];
      } else {
        source = strings[3];
      }
      Apptimize.platform.getErrorReporter().report(ErrorType.TIMING, new TimingsReport(this, source));
    }
  }

  // Decodes the obfuscated string table
  static {
    String[] encoded = new String[] {"", "", "", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int key;
        switch (position % 5) {
          case 0:
            key = 10;
            break;
          case 1:
            key = 120;
            break;
          case 2:
            key = 94;
            break;
          case 3:
            key = 52;
            break;
          default:
            key = 12;
            break;
        }
        chars[position] = (char) (chars[position] ^ key);
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
