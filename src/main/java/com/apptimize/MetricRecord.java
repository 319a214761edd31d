/*
 * Plain mutable record. The constructor takes name, sequence, value and priority, which is not the
 * order of the field list.
 */
package com.apptimize;

class MetricRecord {
    public String name;
    public int priority;
    public int sequence;
    public String value;

    public MetricRecord(String name, int sequence, String value, int priority) {
        this.name = name;
        this.sequence = sequence;
        this.value = value;
        this.priority = priority;
    }
}
