package com.apptimize;

interface UnenrollmentListener {
    void onUnenrolled(ChildRule test, Apptimize.UnenrollmentReason reason);

    void onUnenrolled(ChildRule test);
}
