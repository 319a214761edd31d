/*
 * Holds a list of active enrollments as given, without copying it.
 */
package com.apptimize;

import java.util.List;

class EnrollmentList {
    final List<ActiveEnrollment> items;

    EnrollmentList(List<ActiveEnrollment> items) {
        this.items = items;
    }
}
