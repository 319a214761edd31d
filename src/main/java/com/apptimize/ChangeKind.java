/*
 * Enumerates the two kinds of change, NORMAL and REPLACE.
 */
package com.apptimize;

enum ChangeKind {
    NORMAL,
    REPLACE
}
