/*
 * Hands out the IBinder of the service's messenger, reading service.messenger at each provide()
 * call.
 */
package com.apptimize;

import android.os.IBinder;

class BinderSupplier extends ValueProvider<IBinder> {
    final ApptimizeService service;

    BinderSupplier(ApptimizeService service) {
        super();
        this.service = service;
    }

    @Override
    public IBinder provide() {
        return service.messenger.getBinder();
    }
}
