/*
 * Wraps an enrollment list and converts it to and from a JSON object that holds the enrollments as
 * an array.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EnrollmentGroup {
    private static final String ENROLLMENTS_KEY = "";

    final EnrollmentList enrollments;

    EnrollmentGroup(EnrollmentList enrollments) {
        this.enrollments = enrollments;
    }

    static EnrollmentGroup fromJson(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when the key is missing or not an array.
        return new EnrollmentGroup(new EnrollmentList(ActiveEnrollment.parseList(json.getJSONArray(ENROLLMENTS_KEY))));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(ENROLLMENTS_KEY, ActiveEnrollment.encodeList(enrollments.items));
    }
}
