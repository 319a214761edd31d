package com.apptimize;

import android.app.Activity;

class SourceListener implements LifecycleListener {
    final CommandRouter this$0;

    SourceListener(CommandRouter router, Object unused) {
        this.this$0 = router;
    }

    @Override
    public void onResumed(Activity activity) {
        this$0.setIdle(false);
    }

    @Override
    public void onForegrounded(Activity activity) {
        this$0.setIdle(false);
    }

    @Override
    public void onBackgrounded() {
        this$0.setIdle(true);
    }
}
