/*
 * Source of the current time as a long value.
 */
package com.apptimize;

interface Clock {
    long now();
}
