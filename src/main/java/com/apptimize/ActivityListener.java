/*
 * Declares callbacks for the app coming to the foreground and for an activity being resumed.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {

  void onForeground();

  void onResumed(Activity activity);
}
