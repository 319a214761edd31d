/*
 * Applies the offline flag of the owning SetOfflineTask to the SDK's shared state. A check with
 * Apptimize.apiGuard, when one exists, can cancel the call first. Otherwise the task logs which
 * mode applies and passes the flag to the network layer's setEnabled. When no network object
 * exists yet, it stores the flag in pendingOfflineMode instead. It also passes the flag to
 * setDisabled on the session's CommandRouter. SetOfflineTask creates this task and hands it to
 * TaskDispatcher.dispatch.
 */
package com.apptimize;

class OfflineModeTask extends NamedRunnable {
  final SetOfflineTask owner;

  @Override
  public void run() {
    // Read once, so both flag checks below agree within one run.
    int flag = Apptimize.controlFlag;
    if (Apptimize.apiGuard != null) {
      // A true result from shouldSkip ends the task before any log line or state change.
      if (Apptimize.apiGuard.shouldSkip(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[0])) {
        return;
      }
    }
    if (this.owner.offline) {
      ApptimizeLogger.logInfo(Apptimize.TAG, strings[2]);

      if (flag != 0) {
        ApptimizeLogger.logInfo(Apptimize.TAG, strings[1]);
      }
    } else {
      ApptimizeLogger.logInfo(Apptimize.TAG, strings[1]);
    }

    if (Apptimize.network != null) {
      Apptimize.network.setEnabled(this.owner.offline);

      if (flag != 0)
        Apptimize.pendingOfflineMode = this.owner.offline;

    } else {
      // With no network object yet, the flag is kept in pendingOfflineMode; ReinitializeTask sets
      // that field back to null.
      Apptimize.pendingOfflineMode = this.owner.offline;
    }

    // The session and its event sink may each be null, and either one being null skips the sink
    // update.
    if (Apptimize.session != null) {
      CommandRouter commandRouter = Apptimize.session.getEventSink();
      if (commandRouter != null) {
        commandRouter.setDisabled(this.owner.offline);
      }
    }
  }

  /**
   * Three entries from the static initializer: index 0 is the guard message, and 1 and 2 are the
   * log lines for the two modes.
   */
  private static final String[] strings;

  // Decodes the class's string table.
  static {
    String[] result = new String[3];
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
                key = 80;
                break;
              case 1:
                key = 18;
                break;
              case 2:
                key = 112;
                break;
              case 3:
                key = 127;
                break;
              default:
                key = 13;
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
          // Starting from current -1, the switch fills index 0, then 1, then 2, and ends decoding.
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

  OfflineModeTask(SetOfflineTask setOfflineTask) {
    this.owner = setOfflineTask;
  }
}
