/*
 * Config entry carrying one active enrollment, parsed from and written back under the same JSON
 * key, so parse and writeValue round-trip.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class EnrollmentValue extends Config {
    static final String TYPE = "";
    private static final String ENROLLMENT_KEY = "";

    private final ActiveEnrollment enrollment;

    public EnrollmentValue(ActiveEnrollment enrollment, ForceConditions forceSpec, RequiredConditions conditions) {
        // Force and required conditions are handled by the Config base.
        super(forceSpec, conditions);
        this.enrollment = enrollment;
    }

    static EnrollmentValue parse(JSONObject json, ForceConditions forceSpec, RequiredConditions conditions) throws JSONException {
        // A missing or non-object entry makes getJSONObject throw JSONException.
        return new EnrollmentValue(ActiveEnrollment.fromJson(json.getJSONObject(ENROLLMENT_KEY)), forceSpec, conditions);
    }

    public ActiveEnrollment getEnrollment() {
        return enrollment;
    }

    @Override
    String getType() {
        return TYPE;
    }

    @Override
    void writeValue(JSONObject json) throws JSONException {
        json.put(ENROLLMENT_KEY, enrollment.toJson());
    }
}
