/*
 * Decides whether the app should act offline. A persisted "enabled" flag forces offline. Otherwise
 * the answer comes from Android's active network, checked at most once per 1000 ms and cached in
 * static fields shared by every instance and caller. setEnabled stores the flag, sends it through
 * the RequestSender built in the constructor and persists it; the constructor reloads it. The
 * EventChannel start, stop and publish hooks do nothing.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityMonitor implements EventChannel {
  private static final String tag = ConnectivityMonitor.class.getSimpleName();

  private ApptimizeContext platform;
  private final Context appContext;
  /**
   * Null until the first network check; static and public, so it is shared by all instances and
   * can be cleared to force a fresh check.
   */
  public static Long lastCheckTime = null;
  private static boolean cachedDisconnected = false;

  private RequestSender listener;

  /**
   * True means isOffline reports offline without looking at the network.
   */
  private boolean enabled = false;
  private static final String[] strings;

  public ConnectivityMonitor(Context context, Boolean enabledOverride, ApptimizeContext platform) {
    appContext = context.getApplicationContext();
    this.platform = platform;

    // Builds the sender that setEnabled reports through, registering a method of this class under
    // a table key.
    try {
      listener = new RequestBuilder(this).addMethod(strings[7],
        ConnectivityMonitor.class.getDeclaredMethod("", boolean.class)).build(platform.getSettings());
    }
    catch (NoSuchMethodException e) {
      ApptimizeLogger.logForcedErrorWithThrowable(tag, strings[5], e);
    }

    // The persisted value, defaulting to false, is loaded first. An override then goes through
    // setEnabled, so it is also sent and persisted, not just held in memory.
    enabled = PreferenceStore.getInstance().getBoolean(context, strings[6], false);
    if (enabledOverride != null) {
      setEnabled(enabledOverride);
    }
  }

  @Override
  public void start() {}

  @Override
  public void stop() {}

  @Override
  public void publish() {}

  @Override
  public synchronized long getChecksum() {
    // The checksum is just the flag: 1 when enabled, 0 otherwise.
    return enabled ? 1L : 0L;
  }

  public synchronized boolean isOffline() {
    if (enabled) {
      ApptimizeLogger.logForcedLocalDebug(tag, strings[8]);
      return true;
    } else  {
      return isDisconnected(appContext, platform.getClock());
    }
  }

  /**
   * Static synchronized, so it locks the class rather than an instance; the cache fields it
   * updates are guarded by that lock.
   */
  public static synchronized boolean isDisconnected(Context context, Clock clock) {
    int testBuild = FlowFlags.testBuild;

    long now = clock.now();

    // Rechecks only after 1000 ms. For example, with a check at 5000, a call at 5999 returns the
    // cached value and a call at 6000 queries the system again.
    if (lastCheckTime == null || now >= lastCheckTime + (1000)) {
      // Without this permission the app is treated as connected.
      if (context.getApplicationContext().checkCallingOrSelfPermission(strings[4]) == PackageManager.PERMISSION_GRANTED) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(strings[2]);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
          cachedDisconnected = false;
        } else {
          ApptimizeLogger.logForcedLocalDebug(tag, strings[3]);
          cachedDisconnected = true;
          if (testBuild != 0) {
            cachedDisconnected = false;
          }
        }
        // A nonzero testBuild always forces a "connected" result, whatever the network says.
        if (testBuild != 0) {
          cachedDisconnected = false;
        }
      } else {
        cachedDisconnected = false;
      }
      // The timestamp is updated on every path, including the no-permission one, so the next query
      // waits the full interval.
      lastCheckTime = now;
    }

    return cachedDisconnected;
  }

  //
  // Setters and getters for settings.
  //
  public synchronized boolean isEnabled() {
    return enabled;
  }

  private synchronized void storeEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public synchronized void setEnabled(boolean enabled) {
    // The flag is stored before sending so getChecksum reports the new value alongside it.
    storeEnabled(enabled);
    listener.send(strings[1], getChecksum(), new Object[] {enabled});
    PreferenceStore.getInstance().putBoolean(appContext, strings[0], enabled);
  }

  // Decodes the obfuscated string table
  static {
    String[] encoded = new String[] {"", "", "", "", "", "", "", "", ""};
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int key;
        switch (position % 5) {
          case 0:
            key = 90;
            break;
          case 1:
            key = 15;
            break;
          case 2:
            key = 96;
            break;
          case 3:
            key = 11;
            break;
          default:
            key = 3;
            break;
        }
        chars[position] = (char) (chars[position] ^ key);
      }
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
