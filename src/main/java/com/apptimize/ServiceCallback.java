package com.apptimize;

interface ServiceCallback {
    void onOwnershipGranted();

    void onOwnershipDenied();
}
