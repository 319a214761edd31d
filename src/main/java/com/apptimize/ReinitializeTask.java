/*
 * Resets SDK state for a ResetTask and, when the owner's setupAgain is true, rebuilds the
 * components from the session's properties and options. It first clears stateMap and
 * pendingOfflineMode, and does so even when there is no session. The context and app key are read
 * before session.reset(). The rebuild then passes them, with new storage, app, device, global and
 * context info objects, to Apptimize.setupComponents. An InvalidConfigException during the rebuild
 * is logged and leaves the SDK reset but not set up again.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

class ReinitializeTask extends NamedRunnable {
  final ResetTask owner;

  @Override
  public void run() {
    ApptimizeLogger.logDebug(Apptimize.TAG, strings[1] + owner.setupAgain);
    Apptimize.stateMap = new HashMap<>();
    Apptimize.pendingOfflineMode = null;
    // Without a session there is nothing further to reset or rebuild.
    if (Apptimize.session == null) {
      return;
    }
    // Read before reset, so the rebuild below uses the values the session held before it.
    Context applicationContext = Apptimize.session.getContext();
    String storageFileName = Apptimize.session.getAppKey();
    Apptimize.session.reset();
    if (owner.setupAgain) {
      try {
        Properties initProperties = Apptimize.session.getProperties();
        String applicationDirectory = AppEnvironment.getApplicationDirectory(applicationContext, Apptimize.platform);
        StorageProvider storageProvider = new StorageProvider(Apptimize.session.getAppKey());
        // Storage is prepared at the provider's location before setupComponents builds anything on
        // top of it.
        Apptimize
            .prepareStorage(applicationContext, applicationDirectory, storageProvider.getLocation());
        AppInfo applicationInfo = Apptimize.createAppInfo(initProperties);
        DeviceInfo deviceInfo = new DeviceInfo(AppEnvironment.getDeviceModelName(), AppEnvironment.getSdkVersion());
        // A new SecureRandom is created on each rebuild, while the existing platform and network
        // objects are reused.
        GlobalState globalState = new GlobalState(
            applicationInfo, new SecureRandom(),
            deviceInfo, storageFileName, Apptimize.platform, Apptimize.network);
        ContextInfo contextInfo = new ContextInfo(
            Apptimize.platform,
            ApptimizeCore.readSettings(initProperties));
        Apptimize.setupComponents(
            applicationContext, storageFileName,
            applicationDirectory, globalState, storageProvider, Apptimize.session.getOptions(),
            initProperties, contextInfo);
      } catch (InvalidConfigException e) {
        // Only InvalidConfigException is caught; any other exception from the rebuild propagates
        // out of run.
        Log.e(Apptimize.TAG, strings[0], e);
      }
    }
  }

  /**
   * Two entries: index 0 is the rebuild error message and index 1 is the debug prefix logged with
   * setupAgain.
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
                key = 47;
                break;
              case 1:
                key = 79;
                break;
              case 2:
                key = 88;
                break;
              case 3:
                key = 1;
                break;
              default:
                key = 38;
                break;
            }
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
          // Starting from current -1, the switch fills index 0, then index 1, and ends decoding.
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

  ReinitializeTask(ResetTask resetTask) {
    this.owner = resetTask;
  }
}
