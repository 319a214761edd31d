/*
 * Android ServiceConnection for a ServiceClient. On connect it wraps the binder in a Messenger
 * stored on the client, then sends registration, so the messenger exists before registration goes
 * out. On disconnect it resets the client.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ServiceConnectionImpl implements ServiceConnection {
    final ServiceClient client;

    ServiceConnectionImpl(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.service = new Messenger(binder);
        client.sendRegistration();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.reset();
    }
}
