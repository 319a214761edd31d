/*
 * Callback told, through one of two methods, whether requested ownership was granted or denied.
 */
package com.apptimize;

interface OwnershipCallback {
    void onOwnershipGranted();

    void onOwnershipDenied();
}
