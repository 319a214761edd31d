/*
 * Passes unenrollment events on to the ExperimentManager. The overload with a reason unenrolls the
 * user, and the overload without one calls enrollTestUser.
 */
package com.apptimize;

class ConfigChangeHandler implements UnenrollmentListener {
    final ExperimentManager owner;

    ConfigChangeHandler(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onUnenrolled(TestVariant test, Apptimize.UnenrollmentReason reason) {
        owner.unenrollUser(test, reason);
    }

    @Override
    public void onUnenrolled(TestVariant test) {
        owner.enrollTestUser(test);
    }
}
