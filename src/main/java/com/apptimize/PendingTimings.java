package com.apptimize;

class PendingTimings {
  boolean sourceFlag;
  long primaryTime;
  long secondaryTime;
  Long optionalTime;
  Boolean firstFlag;
  Boolean secondFlag;
  private boolean primaryReady = false;
  private boolean secondaryReady = false;
  private static final String[] strings;

  public synchronized void setTimings(long t1, Long t2, boolean flag1, boolean flag2) {
    DebugLogger.log(strings[1] + t1 + strings[2] + flag1 + strings[0] + flag2);
    sourceFlag = AppEnvironment.isMainThread();
    primaryTime = t1;
    optionalTime = t2;
    firstFlag = flag1;
    secondFlag = flag2;
    primaryReady = true;
    notifyIfReady();
  }

  public synchronized void setSecondTime(long t) {
    DebugLogger.log(strings[6] + t + strings[7]);
    secondaryTime = t;
    secondaryReady = true;
    notifyIfReady();
  }

  private synchronized void notifyIfReady() {
    if (primaryReady && secondaryReady) {
      String source;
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
