/*
 * Task progress values: none, started, queued and completed.
 */
package com.apptimize;

enum TaskStatus {
    NONE, STARTED, QUEUED, COMPLETED
}
