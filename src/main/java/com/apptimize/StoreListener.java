package com.apptimize;

class StoreListener implements ExperimentListener {
    final CommandRouter this$0;

    StoreListener(CommandRouter router, Object unused) {
        this.this$0 = router;
    }

    @Override
    public void onChanged() {
        this$0.sendVariables();
    }
}
