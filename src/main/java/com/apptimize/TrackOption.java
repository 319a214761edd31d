/*
 * Tracking options; QUEUED is the only value.
 */
package com.apptimize;

enum TrackOption {
    QUEUED
}
