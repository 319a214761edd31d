package com.apptimize;

import android.app.Activity;

public interface ActivityListener {

  void onUpdate();

  void onActivityChanged(Activity activity);
}
