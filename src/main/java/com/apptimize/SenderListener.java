/*
 * Adapts session callbacks to the CommandRouter. Start sends variables. Stop clears suspension
 * and, if a handler is set, tells it about the disconnect. Each event message goes to
 * handleMessage with the router's config.
 */
package com.apptimize;

import org.json.JSONObject;

class SenderListener implements SessionCallback {
    final CommandRouter router;

    /**
     * The second argument is ignored.
     */
    SenderListener(CommandRouter router, Object unused) {
        this.router = router;
    }

    @Override
    public void onStart() {
        router.sendVariables();
    }

    @Override
    public void onStop() {
        router.setSuspended(false);
        if (router.handler != null) {
            router.handler.onDisconnect();
        }
    }

    @Override
    public void onEvent(JSONObject data) {
        router.handleMessage(data, router.config);
    }
}
