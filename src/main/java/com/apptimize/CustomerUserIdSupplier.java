/*
 * Supplies the customer user id by running a lookup task through TaskDispatcher.runSync and
 * returning what the task stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class CustomerUserIdSupplier extends ValueProvider<String> {
    @Override
    public String provide() {
        // Starts as null, so null is returned when the task finds no session.
        final AtomicReference<String> result = new AtomicReference<String>(null);
        TaskDispatcher.runSync(new CustomerUserIdLookupTask(this, result));
        return result.get();
    }
}
