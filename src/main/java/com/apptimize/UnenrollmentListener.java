/*
 * Notified when a variant's test is unenrolled, with or without a reason.
 */
package com.apptimize;

interface UnenrollmentListener {
    void onUnenrolled(TestVariant test, Apptimize.UnenrollmentReason reason);

    void onUnenrolled(TestVariant test);
}
