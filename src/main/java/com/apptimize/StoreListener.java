/*
 * On any experiment change, asks the command router to send the current variables.
 */
package com.apptimize;

class StoreListener implements ExperimentListener {
    final CommandRouter router;

    StoreListener(CommandRouter router, Object unused) {
        this.router = router;
    }

    @Override
    public void onChanged() {
        router.sendVariables();
    }
}
