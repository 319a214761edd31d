/*
 * Forwards only two of the seven activity callbacks to an ActivityLifecycleTracker. A start calls
 * trackActivity and a stop calls the tracker's onActivityStopped. Created, resumed, paused,
 * save-state and destroyed do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleListener {
  final ActivityLifecycleTracker tracker;

  private ActivityLifecycleAdapter(ActivityLifecycleTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void onActivityCreated(Activity activity) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    this.tracker.trackActivity(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    this.tracker.onActivityStopped(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  /**
   * Delegates to the private constructor and ignores the second argument.
   */
  ActivityLifecycleAdapter(ActivityLifecycleTracker tracker, Object unused) {
    this(tracker);
  }
}
