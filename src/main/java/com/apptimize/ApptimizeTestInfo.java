/*
 * Immutable record of one test enrollment, built only inside this package and read through public
 * getters. The getters return the stored Date objects themselves rather than copies.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    private final String testName;
    private final long variantId;
    private final String variantKey;
    private final String variantName;
    /**
     * Boxed, so the test id may be null, unlike the primitive variant id.
     */
    private final Long testId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    /**
     * Exposed as userHasParticipated rather than through a get-prefixed getter.
     */
    private final boolean participated;
    private final long cycle;
    private final int bucket;
    private final int checkedCount;
    private final String userId;
    private final String appVersion;

    /**
     * Arguments are stored without checks, so a null name, key, date or id passes straight through
     * to the getters.
     */
    ApptimizeTestInfo(String testName, long variantId, String variantKey, String variantName, Long testId, Date testStartedDate, Date testEnrolledDate, boolean participated, long cycle, int bucket, int checkedCount, String userId, String appVersion) {
        this.testName = testName;
        this.variantId = variantId;
        this.variantKey = variantKey;
        this.variantName = variantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.cycle = cycle;
        this.bucket = bucket;
        this.checkedCount = checkedCount;
        this.userId = userId;
        this.appVersion = appVersion;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    /**
     * The enrolled-variant getters expose variantId, variantKey and variantName under longer
     * public names.
     */
    public long getEnrolledVariantId() {
        return variantId;
    }

    public String getEnrolledVariantKey() {
        return variantKey;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public Date getTestStartedDate() {
        return testStartedDate;
    }

    public Date getTestEnrolledDate() {
        return testEnrolledDate;
    }

    public boolean userHasParticipated() {
        return participated;
    }

    public long getCycle() {
        return cycle;
    }

    public int getBucket() {
        return bucket;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
