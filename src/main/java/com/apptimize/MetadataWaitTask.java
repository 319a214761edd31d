/*
 * Blocks the calling thread for a bounded time until Apptimize.metadataLatch reaches zero, then
 * logs how long passed since the start time given by ApptimizeInit. It waits only when the
 * platform settings enable waiting and the owner's options give a metadata timeout, and any
 * timeout outside 1 to 5000 milliseconds is replaced by 5000. If the latch is still open
 * afterwards, it logs the owner's reason message as an error. When waiting is disabled but a
 * timeout is set, it only warns. All log text except the reason comes from the decoded string
 * table.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetadataWaitTask extends NamedRunnable {
  /**
   * Clock reading taken before the wait; run subtracts it from the finish reading for the final
   * duration log.
   */
  final long waitForMetadataStart;
  final ApptimizeInit owner;
  /**
   * Ten entries, filled by the static initializer in order from index 0 to 9.
   */
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    String[] result = new String[10];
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
                key = 109;
                break;
              case 1:
                key = 116;
                break;
              case 2:
                key = 33;
                break;
              case 3:
                key = 7;
                break;
              default:
                key = 28;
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
          // current walks from -1 to 8. The default case fills index 0, and each case k fills
          // index k+1 and moves on, so case 8 fills index 9 and stops.
          switch (current) {
            case 0:
              target[index] = decoded;
              target = result;
              index = 2;
              encoded = "";
              next = 1;
              continue decode;
            case 1:
              target[index] = decoded;
              target = result;
              index = 3;
              encoded = "";
              next = 2;
              continue decode;
            case 2:
              target[index] = decoded;
              target = result;
              index = 4;
              encoded = "";
              next = 3;
              continue decode;
            case 3:
              target[index] = decoded;
              target = result;
              index = 5;
              encoded = "";
              next = 4;
              continue decode;
            case 4:
              target[index] = decoded;
              target = result;
              index = 6;
              encoded = "";
              next = 5;
              continue decode;
            case 5:
              target[index] = decoded;
              target = result;
              index = 7;
              encoded = "";
              next = 6;
              continue decode;
            case 6:
              target[index] = decoded;
              target = result;
              index = 8;
              encoded = "";
              next = 7;
              continue decode;
            case 7:
              target[index] = decoded;
              target = result;
              index = 9;
              encoded = "";
              next = 8;
              continue decode;
            case 8:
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

  MetadataWaitTask(ApptimizeInit init, long metadataUnverifiedStart) {
    this.owner = init;
    this.waitForMetadataStart = metadataUnverifiedStart;
  }

  @Override
  public void run() {
    // Read once, so every flag check later in this run sees the same value.
    int flag = Apptimize.controlFlag;
    if (Apptimize.platform.getSettings().isMetadataWaitEnabled()) {
      try {
        // A null timeout means no blocking at all; the else branch below only logs.
        Long timeout = owner.options.getUpdateMetaDataTimeout();

        if (timeout != null) {
          // For example, a timeout of 0 or 20000 is logged and becomes 5000, while 3000 is used
          // unchanged.
          if (timeout <= 0 || timeout > 5000) {
            // Restrict blocking to 5 seconds.
            ApptimizeLogger.logInfo(Apptimize.TAG, strings[3] + timeout + strings[1] + 5000L);
            timeout = 5000L;
          }

          ApptimizeLogger.logVerbose(Apptimize.TAG, strings[8] + timeout + strings[9] + Apptimize.platform.getClock().now());
          // Returns when the count reaches zero or the timeout passes. The boolean result is not
          // used, so the count is checked again below.
          Apptimize.metadataLatch.await(timeout, TimeUnit.MILLISECONDS);
          ApptimizeLogger.logVerbose(Apptimize.TAG, strings[6] + Apptimize.platform.getClock().now());
          if (flag != 0) {
            ApptimizeLogger.logVerbose(Apptimize.TAG, strings[5]);
          }
        } else {
          ApptimizeLogger.logVerbose(Apptimize.TAG, strings[5]);
        }
      } catch (InterruptedException e) {
        // Restores the interrupt status that await cleared, so code further up this thread can
        // still see the interruption.
        Thread.currentThread().interrupt();
        ApptimizeLogger.logErrorWithThrowable(Apptimize.TAG, strings[0], e);
      }

      // A count above zero means the metadata did not arrive: the wait timed out, was interrupted,
      // or never ran because the timeout was null.
      if (Apptimize.metadataLatch.getCount() > 0) {
        ApptimizeLogger.logError(Apptimize.TAG, owner.reason.getMessage());
        if (flag != 0 && owner.options.getUpdateMetaDataTimeout() != null
            && Apptimize.metadataLatch.getCount() > 0) {
          ApptimizeLogger.logWarning(Apptimize.TAG, strings[4]);
        }
      }
    } else if (owner.options.getUpdateMetaDataTimeout() != null) {
      if (Apptimize.metadataLatch.getCount() > 0) {
        ApptimizeLogger.logWarning(Apptimize.TAG, strings[4]);
      }
    }

    // Elapsed time is logged on every normal path, including the disabled and interrupted ones.
    long finish = Apptimize.platform.getClock().now();
    ApptimizeLogger.logVerbose(Apptimize.TAG, strings[2] + (finish - waitForMetadataStart) + strings[7]);
  }
}
