/*
 * Holds one object reference with atomic get and set across threads.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class ReferenceHolder {
    final AtomicReference<Object> reference = new AtomicReference<Object>();
}
