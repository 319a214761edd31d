/*
 * Carries state through the SDK's start-up steps. Each method fills fields here or static members
 * of Apptimize that later steps read, so the steps depend on call order. Properties feed
 * createPlatform and createAppAndDeviceInfo. The platform must exist before the network monitor,
 * storage, logging and global state are built. App and device info must come before
 * createGlobalState. setupComponents needs the directory, storage provider, global state and
 * context info. finish runs ApptimizeInit and records how long it took.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

class AppSetup {
    static boolean enabled;

    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final long start;
    Properties properties;
    String applicationDirectory;
    StorageProvider storageProvider;
    AppInfo appInfo;
    DeviceInfo deviceInfo;
    GlobalState globalState;
    ContextInfo contextInfo;

    AppSetup(Context context, String appKey, ApptimizeOptions options, long start) {
        // The application context is stored instead of the caller's, so an Activity passed in is
        // not retained.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.options = options;
        this.start = start;
    }

    void loadProperties() {
        // The task fills the reference. If it sets nothing, the initial empty Properties remains,
        // and validation runs on that.
        AtomicReference<Properties> loaded = new AtomicReference<Properties>(new Properties());
        new LoadAssetPropertiesTask(this.context, loaded).run();
        this.properties = loaded.get();
        ApptimizeCore.validateProperties(this.properties);
    }

    void createPlatform() {
        // The shared platform is created only once, and later setups reuse it. The process counts
        // as main when the app's configured process name equals the current process name.
        if (Apptimize.platform == null) {
            boolean mainProcess = this.context.getApplicationInfo().processName.equals(Application.getProcessName());
            Apptimize.platform = new ApptimizeContext(new ProcessSettings(mainProcess, true, ApptimizeCore.isEnabledInProperties(this.properties)), new ErrorReporter(), new TaskFactory(),
                    new SerialExecutor(BackgroundExecutors.backgroundExecutor), new DeviceStateStore());
        }
    }

    void createNetworkMonitor() {
        Apptimize.network = new ConnectivityMonitor(this.context, Apptimize.pendingOfflineMode, Apptimize.platform);
    }

    void startServices() {
        Apptimize.startProcessRelay(this.context);
    }

    void prepareStorage() {
        this.applicationDirectory = AppEnvironment.getApplicationDirectory(this.context, Apptimize.platform);
        this.storageProvider = new StorageProvider(this.appKey);
        // If the storage directory cannot be created, prepareStorage only logs it, so setup
        // continues.
        Apptimize.prepareStorage(this.context, this.applicationDirectory, this.storageProvider.getLocation());
    }

    void createAppAndDeviceInfo() {
        this.appInfo = Apptimize.createAppInfo(this.properties);
        this.deviceInfo = new DeviceInfo(AppEnvironment.getDeviceModelName(), AppEnvironment.getSdkVersion());
    }

    void configureLogging() {
        ApptimizeLogger.setLevel(this.options.getLogLevel());
        // The first timing is the platform clock's now minus start, the value captured when setup
        // was called.
        Apptimize.timings.setTimings(Apptimize.platform.getClock().now() - this.start, this.options.getUpdateMetaDataTimeout(),
                AppEnvironment.isFirstRun(this.context, Apptimize.platform), AppEnvironment.hasVersionChanged(this.context, Apptimize.platform));
    }

    void createGlobalState() {
        this.globalState = new GlobalState(this.appInfo, new SecureRandom(), this.deviceInfo, this.appKey, Apptimize.platform, Apptimize.network);
        this.contextInfo = new ContextInfo(Apptimize.platform, ApptimizeCore.readSettings(this.properties));
    }

    void setupComponents() {
        Apptimize.setupComponents(this.context, this.appKey, this.applicationDirectory, this.globalState, this.storageProvider,
                this.options, this.properties, this.contextInfo);
    }

    void finish() {
        // Wait time is the clock difference around the ApptimizeInit run. For example, readings of
        // 1200 before and 1450 after record 250.
        long waitStart = Apptimize.platform.getClock().now();
        new ApptimizeInit(this.options, new ApptimizeException(), waitStart).run();
        Apptimize.timings.setMetadataWaitTime(Apptimize.platform.getClock().now() - waitStart);
    }
}
