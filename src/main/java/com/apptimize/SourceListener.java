/*
 * Maps activity lifecycle events to the command router's idle flag: resuming or foregrounding an
 * activity clears it, and backgrounding the app sets it.
 */
package com.apptimize;

import android.app.Activity;

class SourceListener implements LifecycleListener {
    final CommandRouter router;

    SourceListener(CommandRouter router, Object unused) {
        this.router = router;
    }

    @Override
    public void onResumed(Activity activity) {
        router.setIdle(false);
    }

    @Override
    public void onForegrounded(Activity activity) {
        router.setIdle(false);
    }

    @Override
    public void onBackgrounded() {
        router.setIdle(true);
    }
}
