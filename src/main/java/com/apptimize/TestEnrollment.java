/*
 * Immutable record of an enrollment: test id, cycle and bucket.
 */
package com.apptimize;

class TestEnrollment {
    final long testId;
    final long cycle;
    final long bucket;

    TestEnrollment(long testId, long cycle, long bucket) {
        this.testId = testId;
        this.cycle = cycle;
        this.bucket = bucket;
    }
}
