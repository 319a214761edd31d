/*
 * Runs the whole setup of the given AppSetup in one fixed order: properties, platform, network
 * monitor, services, storage, app and device info, logging, global state, components, and finally
 * finish.
 */
package com.apptimize;

class AppSetupTask extends NamedRunnable {
    final AppSetup owner;

    AppSetupTask(AppSetup owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean f = AppSetup.enabled;
        owner.loadProperties();

        owner.createPlatform();

        owner.createNetworkMonitor();

        owner.startServices();

        owner.prepareStorage();

        owner.createAppAndDeviceInfo();

        owner.configureLogging();

        owner.createGlobalState();

        owner.setupComponents();

        owner.finish();

        if (finishedCount != 0)
        AppSetup.enabled = !f;
    }
}
