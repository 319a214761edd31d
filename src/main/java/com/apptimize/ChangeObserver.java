/*
 * Is notified with the affected instance and an integer order value.
 */
package com.apptimize;

interface ChangeObserver {
    void onChange(Object instance, int order);
}
