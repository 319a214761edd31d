/*
 * Android service that builds a Messenger through MessengerProvider when it is created, and
 * answers each bind with a binder from a new BinderSupplier.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new MessengerProvider(this).provide();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BinderSupplier(this).provide();
    }
}
