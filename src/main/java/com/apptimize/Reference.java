/*
 * Bundles force conditions, required conditions and an active enrollment, read from one JSON
 * object and written back into one.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class Reference {
    private static final String ENROLLMENT_KEY = "";

    private final ForceConditions forceSpec;
    private final RequiredConditions conditions;
    private final ActiveEnrollment enrollment;

    Reference(ForceConditions forceSpec, RequiredConditions conditions, ActiveEnrollment enrollment) {
        this.forceSpec = forceSpec;
        this.conditions = conditions;
        this.enrollment = enrollment;
    }

    static Reference fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        // Both condition sets parse from the top-level object itself, while the enrollment must
        // sit in a nested object, or getJSONObject throws JSONException.
        return new Reference(ForceConditions.fromJson(json, context), RequiredConditions.fromJson(json, context), ActiveEnrollment.fromJson(json.getJSONObject(ENROLLMENT_KEY)));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Both condition sets write their own keys into the same object before the enrollment is
        // nested under its key.
        forceSpec.writeTo(json);
        conditions.writeTo(json);
        return json.put(ENROLLMENT_KEY, enrollment.toJson());
    }

    /**
     * Return only the condition lists, taken out of their holders.
     */
    List<Condition> getForceConditions() {
        return forceSpec.getConditions();
    }

    List<Condition> getConditions() {
        return conditions.getConditions();
    }

    ActiveEnrollment getEnrollment() {
        return enrollment;
    }
}
