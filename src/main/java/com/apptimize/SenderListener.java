package com.apptimize;

import org.json.JSONObject;

class SenderListener implements SessionCallback {
    final CommandRouter this$0;

    SenderListener(CommandRouter router, Object unused) {
        this.this$0 = router;
    }

    @Override
    public void onStart() {
        this$0.sendVariables();
    }

    @Override
    public void onStop() {
        this$0.setSuspended(false);
        if (this$0.handler != null) {
            this$0.handler.onDisconnect();
        }
    }

    @Override
    public void onEvent(JSONObject data) {
        this$0.handleMessage(data, this$0.config);
    }
}
