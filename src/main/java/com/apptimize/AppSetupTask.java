package com.apptimize;

class AppSetupTask extends NamedRunnable {
    final AppSetup owner;

    AppSetupTask(AppSetup owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean f = AppSetup.enabled;
        owner.initFlags();

        owner.loadState();

        owner.registerReceivers();

        owner.startServices();

        owner.prepareCache();

        owner.checkVersion();

        owner.configureLogging();

        owner.warmUp();

        owner.scheduleSync();

        owner.finish();

        if (finishedCount != 0)
        AppSetup.enabled = !f;
    }
}
